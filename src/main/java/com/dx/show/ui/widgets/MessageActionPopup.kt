/*
 * Builds a popup of message actions from a view binding, shows or hides options from the
 * constructor flags, and places it in the activity window near an anchor view. While shown it
 * follows the anchor: a pre-draw listener on the anchor's view tree repositions it each frame, and
 * detaching the anchor dismisses it. dismiss clears the popup, the listener registrations and the
 * anchor before closing the window, so repeated calls and calls from its own callbacks do nothing
 * extra. Each option click dismisses first and then runs its action.
 */
package com.dx.show.ui.widgets

import android.app.Activity
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.Space
import com.dx.show.databinding.PopupConversationMessageActionBinding
import app.resources.StringIds
import app.resources.StyleRes

/**
 * Message actions popup with optional content and multiselect groups.
 */
class MessageActionPopup(
    private val activity: Activity,
    private val copyAction: () -> Unit,
    private val forwardAction: () -> Unit,
    private val multiSelectAction: () -> Unit,
    private val quoteAction: () -> Unit,
    private val replyAction: () -> Unit,
    private val deleteAction: () -> Unit,
    private val allowContentActions: Boolean,
    private val allowMultiSelect: Boolean,
    private val voiceToTextAction: (() -> Unit)?,
    private val convertingVoice: Boolean
) {

    /**
     * popup, anchorView and anchorObserver are set together in show and cleared together in
     * dismiss.
     */
    private var popup: PopupWindow? = null
    private var anchorView: View? = null
    /**
     * The observer the listener was added to is kept, because removal must go to that same
     * observer.
     */
    private var anchorObserver: ViewTreeObserver? = null
    private val preDrawListener =
        ViewTreeObserver.OnPreDrawListener {
            // Returning true lets the pending draw go ahead.
            reposition()
            true
        }
    private val attachListener =
        object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(view: View) {
            }

            override fun onViewDetachedFromWindow(view: View) {
                dismiss()
            }
        }

    fun dismiss() {
        val current = popup
        popup = null
        // A view tree observer that is no longer alive throws on removal, so only a live one is
        // touched.
        anchorObserver?.takeIf { it.isAlive }?.removeOnPreDrawListener(preDrawListener)
        anchorObserver = null
        anchorView?.removeOnAttachStateChangeListener(attachListener)
        anchorView = null
        // The window's own dismiss listener is removed first so closing the window does not
        // re-enter dismiss.
        current?.setOnDismissListener(null)
        current?.dismiss()
    }

    fun show(anchor: View) {
        // Any popup already showing is closed, so only one is open per instance.
        dismiss()
        if (!anchor.isAttachedToWindow) {
            return
        }
        val binding = PopupConversationMessageActionBinding.inflate(LayoutInflater.from(activity))
        binding.eighthOption.visibility =
            if (allowContentActions || allowMultiSelect) {
                View.VISIBLE
            } else {
                View.GONE
            }
        binding.conversationFirstOption.visibility = if (allowContentActions) View.VISIBLE else View.GONE
        binding.conversationSecondOption.visibility = if (allowContentActions) View.VISIBLE else View.GONE
        binding.conversationThirdOption.visibility = if (allowContentActions) View.VISIBLE else View.GONE
        binding.conversationFourthOption.visibility = if (allowContentActions) View.VISIBLE else View.GONE
        binding.conversationFifthOption.visibility = if (allowMultiSelect) View.VISIBLE else View.GONE
        // The voice option needs both the content-actions flag and a non-null action.
        binding.conversationSixthOption.visibility =
            if (allowContentActions && voiceToTextAction != null) View.VISIBLE else View.GONE
        binding.conversationTitleText.setText(
            if (convertingVoice) StringIds.voiceToTextConverting else StringIds.voiceToText
        )
        binding.conversationSixthOption.setOnClickListener {
            dismiss()
            voiceToTextAction?.invoke()
        }
        if (allowContentActions || allowMultiSelect) {
            addSpacer(binding)
        }
        binding.conversationFirstOption.setOnClickListener {
            dismiss()
            copyAction()
        }
        binding.conversationSecondOption.setOnClickListener {
            dismiss()
            forwardAction()
        }
        binding.conversationFifthOption.setOnClickListener {
            dismiss()
            multiSelectAction()
        }
        binding.conversationThirdOption.setOnClickListener {
            dismiss()
            quoteAction()
        }
        binding.conversationFourthOption.setOnClickListener {
            dismiss()
            replyAction()
        }
        binding.conversationSeventhOption.setOnClickListener {
            dismiss()
            deleteAction()
        }

        val contentView = binding.root
        // Measuring with unspecified specs gives the content's natural size, which computePosition
        // reads before the window is shown.
        contentView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val density = anchor.context.resources.displayMetrics.density
        val popupWindow =
            PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true).apply {
                inputMethodMode = PopupWindow.INPUT_METHOD_NOT_NEEDED
                softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING or
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED
                isOutsideTouchable = true
                elevation = 8f * density
                animationStyle = StyleRes.popupAnimationStyle
                // Clipping is off because computePosition keeps the popup inside the visible frame
                // itself.
                isClippingEnabled = false
                isAttachedInDecor = true
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        // If the anchor is not visible, nothing is shown and all state stays cleared.
        val position = computePosition(anchor, popupWindow) ?: return
        popup = popupWindow
        anchorView = anchor
        // Only the current window tears down state, so a stale window closing later cannot dismiss
        // a newer popup.
        popupWindow.setOnDismissListener {
            if (popup === popupWindow) {
                dismiss()
            }
        }
        popupWindow.showAtLocation(activity.window.decorView, Gravity.NO_GRAVITY, position.x, position.y)
        anchor.addOnAttachStateChangeListener(attachListener)
        anchor.viewTreeObserver.run {
            addOnPreDrawListener(preDrawListener)
            anchorObserver = this
        }
    }

    fun reposition() {
        val activePopup = popup ?: return
        val anchor = anchorView ?: return
        // A window that closed by itself leaves listeners behind, so they are cleared here.
        if (!activePopup.isShowing) {
            dismiss()
            return
        }
        val position = computePosition(anchor, activePopup) ?: run {
            dismiss()
            return
        }
        // Passing -1 for width and height keeps the current size and moves only the position.
        activePopup.update(position.x, position.y, -1, -1)
    }

    fun addSpacer(binding: PopupConversationMessageActionBinding) {
        // Half the smaller top padding, at least 1 px; for example paddings 12 and 16 give 6,
        // while 1 and 1 give 0, raised to 1.
        val spacerHeight =
            minOf(binding.conversationFirstOption.paddingTop, binding.conversationSeventhOption.paddingTop)
                .div(2)
                .coerceAtLeast(1)
        // If the ninth option is not a direct child this is -1, and addView then appends the
        // spacer at the end.
        val index = binding.root.indexOfChild(binding.conversationNinthOption)
        binding.root.addView(
            Space(activity),
            index,
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, spacerHeight)
        )
    }

    fun computePosition(anchor: View, popup: PopupWindow): Point? {
        val anchorRect = Rect()
        val boundsRect = Rect()
        anchor.getWindowVisibleDisplayFrame(boundsRect)
        // getLocalVisibleRect returns false when no part of the anchor is visible.
        if (!anchor.isAttachedToWindow || !anchor.getLocalVisibleRect(anchorRect)) {
            return null
        }
        val anchorLocation = IntArray(2)
        anchor.getLocationOnScreen(anchorLocation)
        // The local visible rectangle is shifted by the anchor's screen position so it shares
        // coordinates with the display frame.
        anchorRect.offset(anchorLocation[0], anchorLocation[1])
        // intersect clips anchorRect to the visible frame in place and fails when they do not
        // overlap.
        if (!anchorRect.intersect(boundsRect)) {
            return null
        }
        val density = anchor.resources.displayMetrics.density
        val margin = (8f * density).toInt()
        boundsRect.inset(margin, margin)
        val width = popup.contentView.measuredWidth
        val height = popup.contentView.measuredHeight
        // When the popup is wider or taller than the bounds, the maximum is held at the minimum so
        // coerceIn gets a valid range.
        val maxX = (boundsRect.right - width).coerceAtLeast(boundsRect.left)
        val maxY = (boundsRect.bottom - height).coerceAtLeast(boundsRect.top)
        // The popup is centred on the visible frame, not on the anchor.
        var x = boundsRect.centerX() - width / 2
        x = x.coerceIn(boundsRect.left, maxX)
        // Prefer above the anchor, fall back to below it when there is no room.
        var y = anchorRect.top - height - margin
        // For example anchor top 200, height 300 and margin 16 give y = -116, above the frame, so
        // the popup goes 16 px below the anchor.
        if (y < boundsRect.top) {
            y = anchorRect.bottom + margin
        }
        // Clamping keeps the popup inside the frame even when neither side of the anchor has room.
        y = y.coerceIn(boundsRect.top, maxY)
        return Point(x, y)
    }
}
