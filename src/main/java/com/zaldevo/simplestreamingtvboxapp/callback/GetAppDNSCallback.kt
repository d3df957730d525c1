package com.zaldevo.simplestreamingtvboxapp.callback

/** Panel reply: the allowed DNS list and the status code checked against an md5. */
class GetAppDNSCallback {
    var dns: ArrayList<String>? = null
    var sc: String? = null
}
