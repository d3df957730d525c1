/*
 * Holds one stored playlist's fields. The no-argument constructor leaves every field null except
 * activationCode, which starts empty.
 */
package com.zaldevo.simplestreamingtvboxapp.model

/** A stored playlist; `type` "add_playlist" marks the add tile of the playlist grid. */
class MultiUserDBModel() {
    var name: String? = null
    var username: String? = null
    var password: String? = null
    var magportal: String? = null
    var type: String? = null
    var magportal2: String? = null
    var loggedInUsing: String? = null
    /**
     * Never null: the secondary constructor turns a null code into an empty string.
     */
    var activationCode: String = ""
    var playlistIcon: String? = null
    var playlistPicture: String? = null
    var autoId: String? = null

    /**
     * Fills every field in one call, after delegating to the primary constructor so the defaults
     * exist before they are overwritten.
     */
    constructor(
        name: String?, username: String?, password: String?, magportal: String?, type: String?,
        magportal2: String?, loggedInUsing: String?, activationCode: String?, playlistIcon: String?,
        playlistPicture: String?, autoId: String?
    ) : this() {
        this.name = name
        this.username = username
        this.password = password
        this.magportal = magportal
        this.type = type
        this.magportal2 = magportal2
        this.loggedInUsing = loggedInUsing
        this.activationCode = activationCode ?: ""
        this.playlistIcon = playlistIcon
        this.playlistPicture = playlistPicture
        this.autoId = autoId
    }
}
