/*
 * Function object that opens the fragment's burn-message viewer for the chat message passed in.
 */
package com.dx.show.ui.fragments

import app.model.ChatMessage

class BurnMessageViewerReference(private val fragment: ConversationMessageFragment) : (ChatMessage) -> Unit {
    override fun invoke(message: ChatMessage) {
        fragment.showBurnMessageViewer(message)
    }
}
