/*
 * Reacts to keyboard inset changes by updating the shared visibility and height refs, notifying
 * the input panel controller and running any pending insets action. The emoji panel is then
 * adjusted only while input is active and no controller panel is showing.
 */
package com.dx.show.ui.activities.live

import insets.ImeInsets
import kotlin.jvm.internal.Ref

class InsetsChangeListener(
    private val activity: LiveRoomActivity,
    private val keyboardVisible: Ref.BooleanRef,
    private val keyboardHeight: Ref.IntRef,
) : (ImeInsets) -> Unit {
    override fun invoke(insets: ImeInsets) {
        onInsetsChanged(insets)
    }

    private fun onInsetsChanged(insets: ImeInsets) {
        keyboardVisible.element = insets.visible
        // A hidden keyboard is stored as height 0, whatever height the insets report.
        keyboardHeight.element = if (insets.visible) insets.height else 0
        activity.inputPanelController()?.onImeVisibilityChanged(insets.visible, insets.height)
        activity.pendingInsetsAction()?.invoke()
        if (!activity.isInputActive()) return
        if (activity.inputPanelController()?.isPanelVisible() == true) return
        if (insets.visible) {
            activity.setEmojiPanelVisible(true)
        } else if (activity.isEmojiPanelOpen()) {
            activity.hideEmojiPanel()
        }
    }
}
