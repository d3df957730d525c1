/*
 * Stores the salt and the panel's DNS list string in the private "ravPrefs" preferences. Each
 * setter writes one key asynchronously with apply. Only the DNS list has a getter, and it returns
 * an empty string when the key is unset.
 */
package com.zaldevo.simplestreamingtvboxapp.WebServiceHandler

import android.content.Context

/** Panel values: the salt and the panel's comma-joined DNS list ("authurl"). */
object RavSharedPrefrences {
    private const val PREFS = "ravPrefs"

    fun set_salt(context: Context, salt: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("salt", salt).apply()
    }

    fun set_authurl(context: Context, url: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("authurl", url).apply()
    }

    fun get_authurl(context: Context): String? =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("authurl", "")
}
