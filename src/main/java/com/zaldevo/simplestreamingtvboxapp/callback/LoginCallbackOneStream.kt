/*
 * Both nested objects stay null when the reply lacks them, and every field inside is nullable.
 */
package com.zaldevo.simplestreamingtvboxapp.callback

/** OneStream login reply (JSON keys are the field names). */
class LoginCallbackOneStream {
    var userInfo: UserInfo? = null
    var serverInfo: ServerInfo? = null

    class UserInfo {
        var auth: Int? = null
        var status: String? = null
        var username: String? = null
        var expireAt: String? = null
        var activeConnections: String? = null
        var createdAt: String? = null
        var maxConnections: String? = null
    }

    class ServerInfo {
        /**
         * Holds the server's time zone as a string.
         */
        var timeZone: String? = null
    }
}
