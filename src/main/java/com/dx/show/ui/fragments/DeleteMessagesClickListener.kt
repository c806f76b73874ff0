/*
 * Confirms a bulk delete from the delete dialog: the dialog closes, selection mode ends, and every
 * given message is handed to the view model in one call.
 */
package com.dx.show.ui.fragments

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.dx.show.databinding.DialogConversationMessageDeleteBinding
import app.model.ChatMessage

class DeleteMessagesClickListener(
    private val dialog: AlertDialog,
    private val fragment: ConversationMessageFragment,
    private val messages: List<ChatMessage>,
    private val deleteForEveryone: Boolean,
    private val binding: DialogConversationMessageDeleteBinding,
) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
        fragment.resetSelectionMode()
        // Deleting for everyone needs both the creation-time permission and a ticked checkbox; if
        // either is false, the messages are deleted locally only.
        fragment.getViewModel().deleteMessages(messages, deleteForEveryone && binding.deleteMessageCheckBox.isChecked)
    }
}
