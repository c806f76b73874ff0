/*
 * A deferred task that shows the keyboard for the burn input field.
 */
package com.dx.show.ui.fragments

import android.app.Dialog
import app.logging.showKeyboard
import com.dx.show.databinding.DialogChatBurnInputBinding

class FocusEditTextRunnable(
	private val dialog: Dialog,
	private val binding: DialogChatBurnInputBinding
) : Runnable {
	override fun run() {
		// The dialog may have been dismissed before this runs, in which case no keyboard is shown.
		if (dialog.isShowing) {
			binding.inputEditText.showKeyboard()
		}
	}
}
