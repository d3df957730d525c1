package com.zaldevo.simplestreamingtvboxapp.activity

import com.google.firebase.auth.AuthResult

/**
 * Anonymous sign-in result is ignored, including a null result.
 */
object AnonymousSignInListener : (AuthResult?) -> Unit {
    override fun invoke(result: AuthResult?) {
        // Nothing to do after anonymous sign-in succeeds
    }
}
