package com.zaldevo.simplestreamingtvboxapp.activity

import androidx.activity.OnBackPressedCallback

/**
 * Enabled at construction, so back presses reach this empty handler.
 */
class BackPressCallback : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        // No operation needed here, just consume back press
    }
}
