/*
 * Adapts an animator listener so that only the end of an animation runs the given callback.
 */
package com.dx.show.ui.widgets

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class AnimationEndListener(private val onEnd: () -> Unit) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        onEnd()
    }
}
