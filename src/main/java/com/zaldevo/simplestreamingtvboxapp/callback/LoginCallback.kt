/*
 * Gson maps the reply into two nested objects. Unannotated fields take the JSON key equal to their
 * name, and annotated ones take the snake_case key. Every value is a nullable String except auth,
 * which is an Int, and allowedOutputFormats, which is a list. A key missing from the reply leaves
 * its field null.
 */
package com.zaldevo.simplestreamingtvboxapp.callback

import com.google.gson.annotations.SerializedName

/** Xtream `player_api.php` login reply. */
class LoginCallback {
    @SerializedName("user_info") var userLoginInfo: UserLoginInfo? = null
    @SerializedName("server_info") var serverInfo: ServerInfo? = null

    class UserLoginInfo {
        var auth: Int? = null
        var status: String? = null
        var username: String? = null
        var password: String? = null
        @SerializedName("exp_date") var expDate: String? = null
        @SerializedName("is_trial") var isTrial: String? = null
        @SerializedName("active_cons") var activeCons: String? = null
        @SerializedName("created_at") var createdAt: String? = null
        @SerializedName("max_connections") var maxConnections: String? = null
        @SerializedName("allowed_output_formats") var allowedOutputFormats: List<String>? = null
    }

    class ServerInfo {
        var url: String? = null
        var port: String? = null
        @SerializedName("https_port") var httpsPort: String? = null
        @SerializedName("server_protocol") var serverProtocal: String? = null
        @SerializedName("rtmp_port") var rtmpPort: String? = null
        var timezone: String? = null
    }
}
