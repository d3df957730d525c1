package com.zaldevo.simplestreamingtvboxapp.callback

/** Answers of the app exit dialog (Common.showAppExitDialog). */
interface OnBackClickListenerFromDialog {
    fun onPositiveButtonClickedFromDialog()
    fun onCancelButtonClickedFromDialog()
}
