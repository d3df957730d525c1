package com.zaldevo.simplestreamingtvboxapp.activity

import androidx.activity.m_2

/**
 * Enabled at construction, so back presses reach this empty handler.
 */
class BackPressCallback : m_2(true) {
    override fun handleOnBackPressed() {
        // No operation needed here, just consume back press
    }
}
