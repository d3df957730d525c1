/*
 * Two callbacks, one for each button press the implementer handles.
 */
package com.zaldevo.simplestreamingtvboxapp.callback

interface CustomKeyboardCallbackListener {
    fun onCancelButtonPressed()
    fun onSubmitButtonPressed()
}
