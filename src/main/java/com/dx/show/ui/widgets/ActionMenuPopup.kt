/*
 * Shows a dropdown action menu under an anchor view as two popup windows: a full-screen tinted
 * overlay that takes touches and closes both windows when tapped, and a focusable bubble-shaped
 * menu placed just below the anchor. The menu's horizontal position is clamped inside the window,
 * and the arrow of its BubbleArrowDrawable is then pointed back at the anchor's center. Each menu
 * row closes both windows before passing its BridgeRequest to onActionSelected. overlayWindow and
 * menuWindow hold the windows currently shown, and dismissPopups closes and clears both.
 */
package com.dx.show.ui.widgets

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import com.dx.show.app.core.util.AppParamConfigManager
import com.dx.show.databinding.PopupContactsAddActionBinding
import app.model.BridgeRequest
import app.resources.ColorIds
import kotlin.math.roundToInt

internal class ActionMenuPopup(
    private val activity: Activity,
    private val onActionSelected: (BridgeRequest) -> Unit,
) {

    private var overlayWindow: PopupWindow? = null
    private var menuWindow: PopupWindow? = null

    fun showActionMenu(anchor: View) {
        // Closing any previous pair first keeps a repeated call from leaving earlier windows on
        // screen.
        dismissPopups()

        val density = activity.resources.displayMetrics.density
        // Fixed width in pixels; at density 2.0 this is 245, since 245.2 is truncated.
        val menuWidth = (122.6f * density).toInt()
        val decorView = activity.window.decorView

        val overlay = FrameLayout(activity).apply {
            setBackgroundColor(ContextCompat.getColor(activity, ColorIds.colorPopupOverlay))
            setOnClickListener { dismissPopups() }
        }
        val overlayPopup = PopupWindow(overlay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false).apply {
            isOutsideTouchable = false; isTouchable = true; isClippingEnabled = false
            setAttachedInDecor(true); setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        val binding = PopupContactsAddActionBinding.inflate(LayoutInflater.from(activity))
        // When the config snapshot reports restrictions, the create-group row and its divider are
        // set to GONE, so they take no space in the layout.
        val showFlag = AppParamConfigManager.instance.snapshot.isNotRestricted
        binding.layoutCreateGroup.visibility = if (showFlag) View.VISIBLE else View.GONE
        binding.viewCreateGroupDivider.visibility = if (showFlag) View.VISIBLE else View.GONE

        val bubbleDrawable = BubbleArrowDrawable(activity)
        binding.root.background = bubbleDrawable
        // This window is focusable and touchable outside, so a tap outside closes it, and its
        // dismiss listener then takes the overlay down too.
        val menuPopup = PopupWindow(binding.root, menuWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
            isOutsideTouchable = true; elevation = 8f; isClippingEnabled = false
            setAttachedInDecor(true); setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        // Menu item click bindings
        bindClickAction(binding.layoutCreateGroup, BridgeRequest.CREATE_GROUP)
        bindClickAction(binding.layoutAddFriend, BridgeRequest.ADD_FRIEND)
        bindClickAction(binding.layoutScan, BridgeRequest.SCAN)
        bindClickAction(binding.layoutWhiteBoard, BridgeRequest.WHITE_BOARD)
        bindClickAction(binding.layoutReceivePayment, BridgeRequest.RECEIVE_PAYMENT)
        menuPopup.setOnDismissListener { dismissPopups() }

        // Compute menu position
        val anchorLocation = IntArray(2).also { anchor.getLocationOnScreen(it) }
        val anchorCenterX = anchorLocation[0] + anchor.width / 2f
        val decorLocation = IntArray(2).also { decorView.getLocationOnScreen(it) }
        val screenLeft = decorLocation[0]
        val screenRight = screenLeft + decorView.width
        val screenPadding = (4f * density).roundToInt()
        val minMenuX = screenLeft + screenPadding
        // Raising the upper bound to at least minMenuX keeps coerceIn from throwing when the
        // window is narrower than the menu plus both paddings; the menu then pins to the left
        // padding.
        val maxMenuX = (screenRight - menuWidth - screenPadding).coerceAtLeast(minMenuX)
        // Places the menu so the arrow's default spot, edgeInset from its right edge, lines up
        // with the anchor center. Example: density 2, window 0..1080, edgeInset 30 px, anchor
        // center 1040: preferred 1040 - 215 = 825, inside 8..827, so menuX is 825 and arrowX is
        // 215.
        val preferredMenuX = anchorCenterX - bubbleDrawable.calculateMaxOffset(menuWidth)
        val menuX = preferredMenuX.roundToInt().coerceIn(minMenuX, maxMenuX)
        val arrowX = anchorCenterX - menuX

        bubbleDrawable.setArrowOffset(arrowX)
        val menuY = anchorLocation[1] + anchor.height + (1f * density).roundToInt()

        // The overlay is shown first so the menu window stacks above it; both use absolute
        // coordinates with NO_GRAVITY.
        overlayPopup.showAtLocation(decorView, Gravity.NO_GRAVITY, 0, 0)
        menuPopup.showAtLocation(decorView, Gravity.NO_GRAVITY, menuX, menuY)
        overlayWindow = overlayPopup
        menuWindow = menuPopup
    }

    fun dismissPopups() {
        // The listener is cleared before dismissing, otherwise the dismiss would call back into
        // this method through it.
        menuWindow?.setOnDismissListener(null)
        menuWindow?.dismiss()
        menuWindow = null
        overlayWindow?.dismiss()
        overlayWindow = null
    }

    private fun bindClickAction(view: View, request: BridgeRequest) {
        view.setOnClickListener {
            dismissPopups()
            onActionSelected(request)
        }
    }
}
