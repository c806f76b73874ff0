/*
 * Cleans up after one span animation. It removes the span from the builder, drops the animator
 * from the owner's activeAnimators, tells the callback whether the animation was canceled, and
 * schedules a redraw.
 */
package com.dx.show.app.adapter

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.text.SpannableStringBuilder
import android.widget.TextView

class SpanRemovalAnimatorListener(
    private val builder: SpannableStringBuilder,
    private val span: PritaRixMessageAdapter.TypingAnimation.AlphaSpan,
    private val owner: PritaRixMessageAdapter.TypingAnimation,
    private val callback: PritaRixMessageAdapter.TypingAnimation.AnimationListener?,
    private val view: TextView
) : AnimatorListenerAdapter() {
    private var finished = false
    private var canceled = false

    override fun onAnimationCancel(animation: Animator) {
        // The framework calls onAnimationEnd after onAnimationCancel, so the cancel flag is
        // recorded here first and finish ignores the later end call.
        canceled = true
        finish(animation)
    }

    override fun onAnimationEnd(animation: Animator) {
        finish(animation)
    }

    // Runs once, whether the animation ended or was canceled first.
    private fun finish(animation: Animator) {
        if (finished) {
            return
        }
        finished = true
        val animator = animation as ValueAnimator
        builder.removeSpan(span)
        owner.activeAnimators.remove(animator)
        callback?.onFinished(animator, canceled)
        view.postInvalidateOnAnimation()
    }
}
