/*
 * Shows and hides a loading snapshot view and drives every Lottie animation inside it. showLoading
 * makes the view opaque and visible and loops its animations. fadeOut animates alpha to 0; at the
 * end it hides the view, restores alpha to 1 so the next show starts opaque, and stops the
 * animations. Each entry point first cancels the view's pending animation, so a fade in progress
 * cannot hide a view that was just shown again.
 */
package ui.animation

import android.view.View
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable

object SnapshotAnimator {

    /**
     * Walks the whole subtree. With true, each Lottie view loops without end; with false, each one
     * is cancelled.
     */
    private fun setSnapshotState(snapshotView: View, state: Boolean) {
        snapshotView.run {
            forEachView {
                if (it is LottieAnimationView)
                    if (state) it.run {
                        repeatCount = LottieDrawable.INFINITE
                        playAnimation()
                    } else it.cancelAnimation()
            }
        }
    }

    fun resetSnapshot(snapshotView: View) {
        snapshotView.run {
            animate().cancel()
            setSnapshotState(this, false)
        }
    }

    /**
     * Depth-first and pre-order: the view itself is visited before its children.
     */
    private fun View.forEachView(consumer: (View) -> Unit) {
        consumer(this)
        if (this is ViewGroup)
            for (i in 0 until this.childCount)
                this.getChildAt(i).forEachView(consumer)
    }

    /**
     * Does nothing if the view is already hidden. A duration of zero or less hides the view at
     * once instead of animating.
     */
    fun fadeOut(snapshotView: View, durationMillis: Long) {
        if (snapshotView.isVisible) {
            snapshotView.animate().cancel()
            if (durationMillis <= 0L) {
                hideImmediately(snapshotView)
                return
            }
            snapshotView.animate()
                .alpha(0f)
                .setDuration(durationMillis)
                .withEndAction(FadeEndAction(snapshotView))
                .start()
        }
    }

    /**
     * Runs only when the fade ends normally, because a cancelled ViewPropertyAnimator skips its
     * end action.
     */
    private class FadeEndAction(private val snapshotView: View) : Runnable {
        override fun run() {
            snapshotView.isGone = true
            snapshotView.alpha = 1f
            setSnapshotState(snapshotView, false)
        }
    }

    private fun hideImmediately(snapshotView: View) {
        snapshotView.isGone = true
        snapshotView.alpha = 1f
        setSnapshotState(snapshotView, false)
    }

    /**
     * For example, updateLoading(view, false, 300) fades the view out over 300 ms.
     */
    fun updateLoading(snapshotView: View, isLoading: Boolean, fadeOutDurationMillis: Long) {
        if (isLoading) showLoading(snapshotView)
        else fadeOut(snapshotView, fadeOutDurationMillis)
    }

    fun showLoading(snapshotView: View) {
        // Cancels any running fade so its end action never fires after the view is shown.
        snapshotView.animate().cancel()
        snapshotView.alpha = 1f
        snapshotView.isVisible = true
        setSnapshotState(snapshotView, true)
    }
}
