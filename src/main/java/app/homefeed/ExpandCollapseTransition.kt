/*
 * Swaps an input row and a round button inside a shared root: a MaterialContainerTransform morphs
 * one view into the other, while a parallel ValueAnimator drives a progress value from 0
 * (expanded) to 1 (collapsed) that callers read in onFrame. setCollapsed is the entry point. It
 * first calls reset, so any running transition and animator finish and the views match the current
 * state before the new state is applied. The transition captures only visibility changes, so
 * beginDelayedTransition has to run before updateViews.
 */
package app.homefeed

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.transition.TransitionManager
import app.resources.AppResources
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.android.material.transition.MaterialContainerTransform

internal class ExpandCollapseTransition(
    private val root: ViewGroup,
    private val input: View,
    private val button: View,
    private val onFrame: () -> Unit
) {
    /**
     * True when the button is shown and the input hidden; it decides both the visibilities and the
     * progress target.
     */
    private var collapsed = false
    /**
     * 0f means fully expanded and 1f fully collapsed; in-between values appear only while the
     * animator runs.
     */
    var progress = 0f
        private set
    /**
     * Non-null only from start until the end callback, which clears it.
     */
    private var animator: ValueAnimator? = null

    val isAnimating: Boolean
        get() = animator != null

    private fun updateViews() {
        input.visibility = if (collapsed) View.INVISIBLE else View.VISIBLE
        button.visibility = if (collapsed) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Snaps to the current state: ends pending transitions on root and the running animator, whose
     * end listener also nulls it and calls onFrame, then pins progress to the matching endpoint.
     */
    fun reset() {
        TransitionManager.endTransitions(root)
        animator?.end()
        animator = null
        progress = if (collapsed) 1f else 0f
        updateViews()
    }

    fun setCollapsed(value: Boolean, animate: Boolean) {
        reset()
        collapsed = value
        // Unlaid-out views have no bounds to capture, so the change is applied instantly; onFrame
        // still fires so listeners see the new progress.
        if (!animate || !root.isLaidOut || !input.isLaidOut || !button.isLaidOut) {
            updateViews()
            progress = if (collapsed) 1f else 0f
            onFrame()
            return
        }

        val resources = root.resources
        val rowRadius = resources.getDimension(AppResources.DimenIds.inputCornerRadius)
        val rowShape = ShapeAppearanceModel.builder()
            .setAllCornerSizes(rowRadius)
            .build()
        // A corner size of half the button width turns a square button into a circle.
        val circleShape = ShapeAppearanceModel.builder()
            .setAllCornerSizes(button.width / 2f)
            .build()
        val transform = MaterialContainerTransform().apply {
            // Direction swaps start and end: collapsing morphs the input into the button and
            // expanding does the reverse; the target is the view becoming visible.
            startView = if (collapsed) input else button
            endView = if (collapsed) button else input
            addTarget(if (collapsed) button else input)
            setDrawingViewId(root.id)
            startShapeAppearanceModel = if (collapsed) rowShape else circleShape
            endShapeAppearanceModel = if (collapsed) circleShape else rowShape
            setScrimColor(Color.TRANSPARENT)
            setContainerColor(Color.TRANSPARENT)
            startContainerColor = if (collapsed) Color.WHITE else Color.TRANSPARENT
            endContainerColor = if (collapsed) Color.TRANSPARENT else Color.WHITE
            fadeMode = MaterialContainerTransform.FADE_MODE_THROUGH
            duration = 320
            interpolator = FastOutSlowInInterpolator()
            isElevationShadowEnabled = false
        }
        // Must come before updateViews so the transition records the visibility change between its
        // start and end scenes.
        TransitionManager.beginDelayedTransition(root, transform)
        updateViews()
        // Starts from the progress reset left at the previous endpoint, e.g. 0f to 1f when
        // collapsing from expanded; the duration and interpolator match the transform so both
        // finish together.
        animator = ValueAnimator.ofFloat(progress, if (collapsed) 1f else 0f).apply {
            duration = 320
            interpolator = FastOutSlowInInterpolator()
            addUpdateListener {
                progress = it.animatedValue as Float
                onFrame()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    animator = null
                    onFrame()
                }
            })
            start()
        }
    }

    companion object
}
