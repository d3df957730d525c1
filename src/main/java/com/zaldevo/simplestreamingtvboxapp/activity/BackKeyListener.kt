package com.zaldevo.simplestreamingtvboxapp.activity

import android.content.DialogInterface
import android.view.KeyEvent

/**
 * Simple [DialogInterface.OnKeyListener] that intercepts KEYCODE_BACK.
 *
 * Returning true consumes the event.
 */
class BackKeyListener : DialogInterface.OnKeyListener {
    /**
     * Consumes back key events, both down and up. Other keys go to the dialog's default handling.
     */
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return KeyEvent.KEYCODE_BACK == keyCode
    }
}
