package com.dx.show.ui.fragments

import android.app.Dialog
import com.dx.show.databinding.DialogChatBurnViewerBinding

/** Clears burn-message dialog content and closes the active viewer. */
class BurnDismissAction(
  private val binding: DialogChatBurnViewerBinding,
  private val dialog: Dialog,
) : () -> Unit {
  /** Executes the dismiss cleanup command. */
  override fun invoke() {
    binding.firstText.text = null
    // The check avoids dismissing an already hidden dialog; the text is cleared regardless.
    if (dialog.isShowing) dialog.dismiss()
  }
}
