package com.zaldevo.simplestreamingtvboxapp.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/**
 * Animation listener that clears the poster background colour view once the animation ends.
 */
class FocusChangeAnimationEndListener(private val activity: ViewAllVODActivity) :
    AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        // When binding or the poster view is null, the ?. chain skips the assignment and nothing
        // is cleared.
        activity.binding?.posterBGColorPalleteView?.background = null
    }
}
