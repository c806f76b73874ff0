/*
 * Submits the burn input on click by passing the binding, fragment and dialog to the fragment's
 * shared submit routine.
 */
package com.dx.show.ui.fragments

import android.app.Dialog
import android.view.View
import com.dx.show.databinding.DialogChatBurnInputBinding

class BurnInputSendClickListener(
	private val binding: DialogChatBurnInputBinding,
	private val fragment: ConversationMessageFragment,
	private val dialog: Dialog
) : View.OnClickListener {
	override fun onClick(v: View?) {
		ConversationMessageFragment.submitBurnInput(binding, fragment, dialog)
	}
}
