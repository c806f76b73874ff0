/*
 * Moves the live media view out of its activity layout into a system overlay window and back
 * again. The constructor records the container's original parent, index and layout params, which
 * restoreMedia uses to put it back in the same slot. show builds and shows the window, and moves
 * the media only once the window is confirmed visible. Any failure calls restoreMedia, which also
 * recycles the window.
 */
package com.dx.show.app.live

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import app.logging.CrashLogger
import app.resources.DimenIds
import com.dx.show.databinding.ViewLiveFloatingWindowBinding
import com.hjq.window.EasyWindow
import com.hjq.window.draggable.SpringBackWindowDraggableRule

class LiveFloatingWindowController(
    private val activity: Activity,
    private val mediaContainer: FrameLayout,
    private val onReturn: () -> Unit,
    private val onClose: () -> Unit
) {
    private var floatingWindow: EasyWindow<*>? = null
    /**
     * Captured at construction, so the container must already be attached to a ViewGroup, or this
     * cast throws.
     */
    private val parentView = mediaContainer.parent as ViewGroup
    private val childIndex = parentView.indexOfChild(mediaContainer)
    private val layoutParams = mediaContainer.layoutParams

    val isShowing: Boolean
        get() = floatingWindow?.isShowing == true

    fun show(): Boolean {
        if (isShowing) return true
        if (!LiveFloatingPermissionRequester.hasOverlayPermission(activity)) return false

        val binding = ViewLiveFloatingWindowBinding.inflate(activity.layoutInflater)
        // Built on the application context rather than the activity, which is why overlay
        // permission is checked first.
        val floating = EasyWindow.with(activity.application).apply {
            addWindowFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
            setContentView(binding.root)
            setWindowSize(
                activity.resources.getDimensionPixelSize(DimenIds.floatingWindowWidth),
                activity.resources.getDimensionPixelSize(DimenIds.floatingWindowHeight)
            )
            setWindowLocation(Gravity.END or Gravity.CENTER_VERTICAL, 0, 0)
            setWindowDraggableRule(SpringBackWindowDraggableRule())
        }
        // Stored before showing so restoreMedia can recycle it if showing fails.
        floatingWindow = floating

        binding.overlay.setOnClickListener { onReturn() }
        binding.imageView.setOnClickListener { onClose() }

        return try {
            floating.show()
            // show can return without the window appearing; then the media stays where it is and
            // the window is dropped.
            if (!floating.isShowing) {
                CrashLogger.warn("LiveFloatingWindow", "System declined the live floating window")
                restoreMedia()
                return false
            }
            // A view can have only one parent, so it is detached before being added to the
            // floating container.
            parentView.removeView(mediaContainer)
            binding.container.addView(
                mediaContainer,
                FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
            CrashLogger.info("LiveFloatingWindow", "Live media moved to floating window")
            true
        } catch (error: Exception) {
            CrashLogger.error("LiveFloatingWindow", "Show live floating window failed", error)
            restoreMedia()
            false
        }
    }

    fun restoreMedia() {
        // Reinserts only when the container sits elsewhere; the saved childIndex assumes the
        // parent's other children have not changed.
        if (mediaContainer.parent != parentView) {
            (mediaContainer.parent as? ViewGroup)?.removeView(mediaContainer)
            parentView.addView(mediaContainer, childIndex, layoutParams)
        }
        // Recycling happens even when nothing was moved, so this also closes a window that is
        // showing.
        floatingWindow?.recycle()
        floatingWindow = null
    }
}
