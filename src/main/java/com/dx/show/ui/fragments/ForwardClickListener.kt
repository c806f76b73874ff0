/*
 * Click listener that closes its dialog, then asks the fragment to forward its fixed message list
 * as an individual-mode forward request.
 */
package com.dx.show.ui.fragments

import android.app.Dialog
import android.view.View
import app.model.ChatMessage
import app.model.ForwardMode
import app.model.MessageForwardRequest

class ForwardClickListener(
    private val dialog: Dialog,
    private val fragment: ConversationMessageFragment,
    private val messages: List<ChatMessage>
) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
        fragment.forwardMessages(MessageForwardRequest(
            mode = ForwardMode.INDIVIDUAL,
            messages = messages
        ))
    }
}
