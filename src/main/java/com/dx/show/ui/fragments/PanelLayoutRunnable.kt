/*
 * A posted task that reapplies the chat panel offset once layout has happened. It acts only while
 * the fragment's binding is still active and the same panel remains open and visible.
 */
package com.dx.show.ui.fragments

import android.view.View
import com.dx.show.databinding.FragmentConversationMessageBinding

class PanelLayoutRunnable(
	private val view: View,
	private val fragment: ConversationMessageFragment,
	private val binding: FragmentConversationMessageBinding,
	private val panelType: ConversationMessageFragment.PanelType,
	private val panelView: View
) : Runnable {
	override fun run() {
		// The task stops when bindingIfActive gives no result for this tag and binding.
		if (fragment.bindingIfActive("chat_panel_layout", binding) == null) {
			return
		}
		// Only apply the offset while the same panel is still open and visible
		if (fragment.activePanel() !== panelType || panelView.visibility != View.VISIBLE) {
			return
		}
		fragment.applyPanelOffset(fragment.panelOffset())
	}
}
