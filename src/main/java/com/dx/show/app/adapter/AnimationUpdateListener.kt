/*
 * Drives one holder's remove or move animation from a float ValueAnimator, scaling the state's
 * distance or deltas by one minus progress.
 */
package com.dx.show.app.adapter

import android.animation.ValueAnimator
import androidx.recyclerview.widget.RecyclerView
import com.dx.show.ui.widgets.ChatMessageLayout

internal class AnimationUpdateListener(
    private val state: ConversationMessageItemAnimator.AnimationState,
    private val layout: ChatMessageLayout?,
    private val holder: RecyclerView.ViewHolder
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The cast assumes the animator was built with float values; any other value type throws
        // here.
        val progress = animation.animatedValue as Float
        when (state.type) {
            ConversationMessageItemAnimator.AnimationType.REMOVE -> {
                // Motion shrinks as progress rises, for example distance 40 at progress 0.25 gives
                // 30, and progress 1 gives 0.
                layout?.setMessageMotionProgress(state.distance * (1.0f - progress))
            }

            ConversationMessageItemAnimator.AnimationType.MOVE -> {
                val itemView = holder.itemView
                // Translation starts at the delta and settles at zero, so deltaY 100 at progress
                // 0.5 puts the view 50 pixels off its final spot.
                val factor = 1.0f - progress
                itemView.translationX = state.deltaX * factor
                holder.itemView.translationY = state.deltaY * factor
            }
        }
    }
}
