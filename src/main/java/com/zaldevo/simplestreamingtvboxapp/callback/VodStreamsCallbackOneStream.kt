/*
 * Holds a VOD list whose items reuse VodStreamsCallback's camelCase alternates.
 */
package com.zaldevo.simplestreamingtvboxapp.callback

class VodStreamsCallbackOneStream {
    var vodStreamsList: ArrayList<VodStreamsCallback>? = null
}
