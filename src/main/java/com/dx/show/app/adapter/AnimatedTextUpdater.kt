/*
 * Copies each frame's animated value into the span's progress and schedules a redraw of the view
 * on the next animation frame.
 */
package com.dx.show.app.adapter

import android.animation.ValueAnimator
import android.widget.TextView

class AnimatedTextUpdater(
    private val span: PritaRixMessageAdapter.TypingAnimation.AlphaSpan,
    private val view: TextView,
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        // Throws ClassCastException unless the animator produces Float values.
        span.progress = animator.animatedValue as Float
        view.postInvalidateOnAnimation()
    }
}
