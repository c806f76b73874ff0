/*
 * Function object that toggles the given message's selection in the adapter.
 */
package com.dx.show.app.adapter

import app.model.ChatMessage

internal class ToggleSelectionReference(
    private val adapter: ConversationMessageAdapter
) : (ChatMessage) -> Unit {
    override fun invoke(item: ChatMessage) {
        adapter.toggleMessageSelection(item)
    }
}
