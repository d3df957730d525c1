/*
 * Holds one nullable token string, null until it is set.
 */
package com.zaldevo.simplestreamingtvboxapp.callback

class LoginCallbackOneStreamAuthToken {
    var authTokenOneStream: String? = null
}
