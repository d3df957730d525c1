package com.zaldevo.simplestreamingtvboxapp.model

/** One programme of a channel's EPG; start and stop in epoch millis. */
class EpgProgramme {
    var channelId: String? = null
    var title: String? = null
    var description: String? = null
    var start: Long = 0
    var stop: Long = 0
}
