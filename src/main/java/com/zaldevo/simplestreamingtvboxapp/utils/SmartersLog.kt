/*
 * Forwards error messages with their tag to android.util.Log.e.
 */
package com.zaldevo.simplestreamingtvboxapp.utils

import android.util.Log

object SmartersLog {
    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
