/*
 * LiveStreamDBHandler.addLiveStreams copies each field into a live_streams row, tagged with the
 * current owner.
 */
package com.zaldevo.simplestreamingtvboxapp.callback

import com.google.gson.annotations.SerializedName

/** One Xtream live stream. */
class LiveStreamsCallback {
    var num: String? = null
    var name: String? = null
    /**
     * A null type is stored as "live" by addLiveStreams.
     */
    @SerializedName("stream_type") var streamType: String? = null
    @SerializedName("stream_id") var streamId: String? = null
    @SerializedName("stream_icon") var streamIcon: String? = null
    @SerializedName("epg_channel_id") var epgChannelId: String? = null
    var added: String? = null
    @SerializedName("category_id") var categoryId: String? = null
}
