/*
 * Shows a text description in a bottom panel hosted by a dialog from showContentDialog, with topic
 * links, padding that follows the navigation bar and a header that can be dragged to dismiss.
 * showDescription builds the panel, sets the window edge to edge and records the dialog. The
 * insets listener, the drag handler and the slide animation then all adjust the same panel root.
 * The dialog and animator fields are shared state: at most one panel is tracked, and every close
 * path clears the animator and passes null to onPanelChanged.
 */
package com.dx.show.ui.widgets

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.os.Build
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.dx.show.databinding.DialogPlaybackDescriptionBinding

class PlaybackDescriptionDialog(
    private val inflater: LayoutInflater,
    private val onTopicClick: (String) -> Unit,
    private val onPanelChanged: (View?) -> Unit,
    private val onPanelPositionChanged: (View) -> Unit,
    private val showContentDialog: (View, () -> Unit) -> Dialog?
) {
    /**
     * The panel currently tracked. It is null when none is showing or after it was closed, which
     * also lets the close callback recognise a stale dialog.
     */
    private var dialog: Dialog? = null
    /**
     * The running slide animation, if any. It is cleared before a drag starts or the panel closes,
     * so it cannot overwrite translationY.
     */
    private var animator: ValueAnimator? = null

    fun showDescription(description: String) {
        // Closes any earlier panel first, so only one panel is tracked at a time.
        dismissDialog()

        val panelBinding = DialogPlaybackDescriptionBinding.inflate(inflater)
        val basePaddingBottom = panelBinding.root.paddingBottom
        val metrics = inflater.context.resources.displayMetrics
        // The panel may take at most 65% of the screen height, e.g. 1300 px on a 2000 px tall
        // display.
        val maxPanelHeight = (metrics.heightPixels * 0.65f).toInt()

        fun applyInsets(bottomInset: Int) {
            applyInsets(panelBinding, basePaddingBottom, maxPanelHeight, bottomInset)
        }

        // Tapping a topic closes the panel before passing the topic text to onTopicClick.
        panelBinding.tvDescription.text = TopicHighlighter.linkify(panelBinding.tvDescription, description) {
            dismissDialog()
            onTopicClick(it)
        }
        panelBinding.tvDescription.movementMethod = LinkMovementMethod.getInstance()
        // A transparent highlight color stops a tinted box from flashing over a link while it is
        // pressed.
        panelBinding.tvDescription.highlightColor = Color.TRANSPARENT
        // Sizes the panel with no bottom inset until real navigation-bar insets arrive through the
        // listener.
        applyInsets(0)
        ViewCompat.setOnApplyWindowInsetsListener(panelBinding.root, InsetsListener(panelBinding, basePaddingBottom, maxPanelHeight))
        setupDrag(panelBinding)
        // Declared before assignment so the close lambda can compare the field with the dialog
        // this call created. A callback from an older dialog then finds a different instance and
        // does nothing.
        var shownDialog: Dialog? = null
        shownDialog = showContentDialog(panelBinding.root) {
            // Closed from outside: only the local state is cleared here
            if (dialog === shownDialog) {
                clearAnimator()
                dialog = null
                onPanelChanged(null)
            }
        }
        dialog = shownDialog
        // Makes the window edge to edge: no dimming, drawn under the system bars, a transparent
        // navigation bar and dark navigation icons. The panel itself therefore pads for the
        // navigation bar.
        shownDialog?.window?.let { window ->
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window.setDimAmount(0f)
            window.addFlags(
                WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS or
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
            )
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.attributes = window.attributes.also {
                    // On API 30 and above, zero fit-insets types keeps the system from shrinking
                    // the window around the bars.
                    it.setFitInsetsTypes(0)
                }
            }
            WindowCompat.setDecorFitsSystemWindows(window, false)
            window.navigationBarColor = Color.TRANSPARENT
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                window.isNavigationBarContrastEnforced = false
            }
            WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightNavigationBars = true
        }
        // If showContentDialog returned null, nothing is reported and the dialog field stays null.
        if (shownDialog != null) {
            onPanelChanged(panelBinding.root)
            // Requests a fresh inset pass now that the window no longer fits system windows, so
            // the listener receives the navigation-bar height.
            ViewCompat.requestApplyInsets(panelBinding.root)
        }
    }

    private class InsetsListener(
        private val binding: DialogPlaybackDescriptionBinding,
        private val basePaddingBottom: Int,
        private val maxPanelHeight: Int
    ) : OnApplyWindowInsetsListener {
        /**
         * Uses only the bottom inset of the navigation bar. The insets are returned unconsumed, so
         * child views still receive them.
         */
        override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            applyInsets(
                binding,
                basePaddingBottom,
                maxPanelHeight,
                insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            )
            return insets
        }
    }

    /**
     * Animates translationY from its current value to the target over 220 ms. When dismiss is
     * true, the panel closes once the slide ends.
     */
    private fun slidePanel(panel: View, translationY: Float, dismiss: Boolean = false) {
        clearAnimator()
        animator = ValueAnimator.ofFloat(panel.translationY, translationY).apply {
            duration = 220
            interpolator = DecelerateInterpolator()
            addUpdateListener(PanelTranslationListener(panel, this@PlaybackDescriptionDialog))
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    animator = null
                    if (dismiss) {
                        // Turns off the window's own exit animation, because the panel has already
                        // slid out of view.
                        dialog?.window?.setWindowAnimations(0)
                        dismissDialog()
                    }
                }
            })
        }
        animator?.start()
    }

    private class PanelTranslationListener(
        private val panel: View,
        private val owner: PlaybackDescriptionDialog
    ) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(it: ValueAnimator) {
            // Reports every frame, so the host can follow the panel while it moves.
            panel.translationY = it.animatedValue as Float
            owner.onPanelPositionChanged(panel)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupDrag(binding: DialogPlaybackDescriptionBinding) {
        var startRawY = 0f
        binding.headerContainer.setOnTouchListener { _, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    clearAnimator()
                    // Stores the touch offset relative to the current translation. A drag that
                    // starts while the panel is partly lowered then continues from there instead
                    // of jumping.
                    startRawY = event.rawY - binding.root.translationY
                    true
                }

                MotionEvent.ACTION_MOVE -> {
                    // Dragging only works downward; moving above the start point keeps
                    // translationY at 0.
                    binding.root.translationY = (event.rawY - startRawY).coerceAtLeast(0f)
                    onPanelPositionChanged(binding.root)
                    true
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // Only a release past 18% of the panel height dismisses, e.g. more than 180 px
                    // for a 1000 px panel. A smaller drag or a cancel springs back to 0.
                    if (
                        event.actionMasked == MotionEvent.ACTION_UP &&
                        binding.root.translationY > binding.root.height * 0.18f
                    ) {
                        slidePanel(binding.root, binding.root.height.toFloat(), dismiss = true)
                    } else {
                        slidePanel(binding.root, 0f)
                    }
                    true
                }

                else -> false
            }
        }
    }

    private fun clearAnimator() {
        // Listeners are removed before cancel because cancel also fires onAnimationEnd. That would
        // otherwise clear the field or dismiss the panel as a side effect.
        animator?.removeAllListeners()
        animator?.removeAllUpdateListeners()
        animator?.cancel()
        animator = null
    }

    fun dismissDialog() {
        clearAnimator()
        val current = dialog ?: return
        // The field is cleared before dismiss. If the close callback runs during dismiss, its
        // identity check fails, so onPanelChanged(null) is reported only once.
        dialog = null
        onPanelChanged(null)
        current.dismiss()
    }

    private companion object {
        fun applyInsets(
            binding: DialogPlaybackDescriptionBinding,
            basePaddingBottom: Int,
            maxPanelHeight: Int,
            bottomInset: Int
        ) {
            binding.root.setPadding(
                binding.root.paddingLeft,
                binding.root.paddingTop,
                binding.root.paddingRight,
                (basePaddingBottom + bottomInset)
            )
            val scrollLayoutParams = binding.scrollDescription.layoutParams as ConstraintLayout.LayoutParams
            // The scroll area may grow until header, base padding and inset fill the rest of the
            // panel maximum, e.g. 1300 - 120 - 24 - 48 = 1108 px. The floor of 1 keeps the limit
            // positive when insets are large.
            scrollLayoutParams.matchConstraintMaxHeight = (
                maxPanelHeight -
                    binding.headerContainer.layoutParams.height -
                    basePaddingBottom -
                    bottomInset
            ).coerceAtLeast(1)
            binding.scrollDescription.layoutParams = scrollLayoutParams
        }
    }
}

// The binding's names for the description text and its scroll container.
private val DialogPlaybackDescriptionBinding.tvDescription get() = descriptionText
private val DialogPlaybackDescriptionBinding.scrollDescription get() = scrollView
