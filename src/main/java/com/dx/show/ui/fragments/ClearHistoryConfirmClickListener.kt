/*
 * Confirm handler for the clear-history dialog: it reads the check box, closes the dialog, and
 * then asks the view model to remove the conversation, passing that checked value.
 */
package com.dx.show.ui.fragments

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.dx.show.databinding.DialogClearChatHistoryConfirmBinding

class ClearHistoryConfirmClickListener(
    private val binding: DialogClearChatHistoryConfirmBinding,
    private val dialog: AlertDialog,
    private val fragment: ConversationSettingsFragment
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val checked: Boolean = binding.clearHistoryCheckBox.isChecked
        dialog.dismiss()
        fragment.viewModel.removeConversation(checked)
    }
}
