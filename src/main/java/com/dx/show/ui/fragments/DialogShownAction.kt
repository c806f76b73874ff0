package com.dx.show.ui.fragments

import android.app.Dialog
import app.model.ChatMessage

/** Marks the message as viewed while the burn viewer dialog is still showing. */
class DialogShownAction(
  private val dialog: Dialog,
  private val fragment: ConversationMessageFragment,
  private val message: ChatMessage,
) : () -> Unit {
  override fun invoke() {
    // Skipped once the dialog is hidden, so a late call never marks the message viewed.
    if (dialog.isShowing) fragment.viewModel.markBurnViewed(message.id)
  }
}
