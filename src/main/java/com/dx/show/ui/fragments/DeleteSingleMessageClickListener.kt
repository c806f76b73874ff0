/*
 * Confirms deleting one message from the delete dialog. It closes the dialog and passes the
 * message to the view model.
 */
package com.dx.show.ui.fragments

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.dx.show.databinding.DialogConversationMessageDeleteBinding
import app.model.ChatMessage

class DeleteSingleMessageClickListener(
    private val dialog: AlertDialog,
    private val fragment: ConversationMessageFragment,
    private val message: ChatMessage,
    private val deleteForEveryone: Boolean,
    private val binding: DialogConversationMessageDeleteBinding,
) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
        // Unlike the bulk listener, selection mode is left as it is. Delete-for-everyone applies
        // only when the flag is set and the box is ticked.
        fragment.getViewModel().deleteMessage(message, deleteForEveryone && binding.deleteMessageCheckBox.isChecked)
    }
}
