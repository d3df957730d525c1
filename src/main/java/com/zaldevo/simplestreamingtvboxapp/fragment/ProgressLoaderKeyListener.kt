/*
 * Consumes the Back key so the attached dialog stays open; other keys go unhandled.
 */
package com.zaldevo.simplestreamingtvboxapp.fragment

import android.content.DialogInterface
import android.view.KeyEvent

class ProgressLoaderKeyListener : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return keyCode == KeyEvent.KEYCODE_BACK
    }
}
