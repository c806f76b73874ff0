/*
 * Submits the burn input when the keyboard's send action fires, using the same fragment submit
 * routine as the send button listener.
 */
package com.dx.show.ui.fragments

import android.app.Dialog
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.dx.show.databinding.DialogChatBurnInputBinding

class BurnInputEditorActionListener(
	private val binding: DialogChatBurnInputBinding,
	private val fragment: ConversationMessageFragment,
	private val dialog: Dialog
) : TextView.OnEditorActionListener {
	override fun onEditorAction(
		v: TextView?,
		actionId: Int,
		event: KeyEvent?
	): Boolean {
		// Any other IME action returns false, so the editor's default handling still runs.
		if (actionId != EditorInfo.IME_ACTION_SEND) {
			return false
		}
		ConversationMessageFragment.submitBurnInput(binding, fragment, dialog)
		// Returning true marks the send action as consumed.
		return true
	}
}
