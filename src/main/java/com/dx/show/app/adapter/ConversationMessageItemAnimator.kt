package com.dx.show.app.adapter

import android.animation.ValueAnimator
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.dx.show.ui.widgets.ChatMessageLayout

/**
 * Item animator of the chat list: a removed message runs its bubble's motion backwards (it fades
 * into its avatar), a moved row eases from its old place to its new one, and a changed row is
 * rebound in place (its bubble runs its own send animation), so there is no change cross-fade.
 * Adds fade in as usual.
 */
class ConversationMessageItemAnimator : DefaultItemAnimator() {
    enum class AnimationType { REMOVE, MOVE }

    /** One remove or move: the motion progress it starts from, or the offset it eases away. */
    class AnimationState(
        val type: AnimationType,
        val holder: RecyclerView.ViewHolder,
        val distance: Float = 0f,
        val deltaX: Float = 0f,
        val deltaY: Float = 0f,
    ) {
        var animator: ValueAnimator? = null
    }

    /** Every remove and move not finished yet, queued or running. */
    internal val pendingAnimations = mutableMapOf<RecyclerView.ViewHolder, AnimationState>()

    init {
        supportsChangeAnimations = false
    }

    override fun animateRemove(holder: RecyclerView.ViewHolder): Boolean {
        endAnimation(holder)
        val progress = (holder.itemView as? ChatMessageLayout)?.messageMotionProgress ?: 1f
        pendingAnimations[holder] = AnimationState(AnimationType.REMOVE, holder, distance = progress)
        return true
    }

    override fun animateMove(holder: RecyclerView.ViewHolder, fromX: Int, fromY: Int, toX: Int, toY: Int): Boolean {
        val view = holder.itemView
        val deltaX = fromX + view.translationX - toX
        val deltaY = fromY + view.translationY - toY
        endAnimation(holder)
        if (deltaX == 0f && deltaY == 0f) {
            dispatchMoveFinished(holder)
            return false
        }
        view.translationX = deltaX
        view.translationY = deltaY
        pendingAnimations[holder] = AnimationState(AnimationType.MOVE, holder, deltaX = deltaX, deltaY = deltaY)
        return true
    }

    override fun runPendingAnimations() {
        super.runPendingAnimations()
        pendingAnimations.values.filter { it.animator == null }.forEach { state ->
            state.animator = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = if (state.type == AnimationType.REMOVE) removeDuration else moveDuration
                addUpdateListener(AnimationUpdateListener(state, state.holder.itemView as? ChatMessageLayout, state.holder))
                addListener(AnimationEndListener(state, this@ConversationMessageItemAnimator, state.holder))
                start()
            }
        }
    }

    /** The row is put back as laid out, and RecyclerView hears that its remove or move is done. */
    fun clearAnimationState(state: AnimationState) {
        state.animator = null
        when (state.type) {
            AnimationType.REMOVE -> {
                (state.holder.itemView as? ChatMessageLayout)?.finishMotion()
                dispatchRemoveFinished(state.holder)
            }
            AnimationType.MOVE -> {
                state.holder.itemView.translationX = 0f
                state.holder.itemView.translationY = 0f
                dispatchMoveFinished(state.holder)
            }
        }
    }

    fun dispatchFinishedWhenDone() {
        if (!isRunning) dispatchAnimationsFinished()
    }

    private fun finish(state: AnimationState) {
        val animator = state.animator
        if (animator != null) {
            // Ending runs the end listener, which clears the state.
            animator.end()
        } else {
            pendingAnimations.remove(state.holder)
            clearAnimationState(state)
        }
    }

    override fun endAnimation(item: RecyclerView.ViewHolder) {
        pendingAnimations[item]?.let(::finish)
        super.endAnimation(item)
    }

    override fun endAnimations() {
        pendingAnimations.values.toList().forEach(::finish)
        super.endAnimations()
    }

    override fun isRunning(): Boolean = super.isRunning() || pendingAnimations.isNotEmpty()
}

/** The bubble's motion progress (1 shown, 0 gone into the avatar). */
internal fun ChatMessageLayout.setMessageMotionProgress(progress: Float) {
    messageMotionProgress = progress
}
