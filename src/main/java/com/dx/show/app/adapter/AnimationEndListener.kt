/*
 * Listens to one view holder's animation in ConversationMessageItemAnimator: on start it reports a
 * remove or move start for that holder, and on end it removes the holder from the animator's
 * pending set, clears its animation state and calls dispatchFinishedWhenDone.
 */
package com.dx.show.app.adapter

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import androidx.recyclerview.widget.RecyclerView

internal class AnimationEndListener(
    private val state: ConversationMessageItemAnimator.AnimationState,
    private val animator: ConversationMessageItemAnimator,
    private val holder: RecyclerView.ViewHolder
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // The holder is removed before dispatchFinishedWhenDone runs, so that call sees the
        // pending set without this holder.
        animator.pendingAnimations.remove(holder)
        animator.clearAnimationState(state)
        animator.dispatchFinishedWhenDone()
    }

    override fun onAnimationStart(animation: Animator) {
        when (state.type) {
            ConversationMessageItemAnimator.AnimationType.REMOVE -> {
                animator.dispatchRemoveStarting(holder)
            }

            ConversationMessageItemAnimator.AnimationType.MOVE -> {
                animator.dispatchMoveStarting(holder)
            }
        }
    }
}
