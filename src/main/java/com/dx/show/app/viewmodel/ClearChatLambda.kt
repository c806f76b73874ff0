/*
 * Clears one conversation, chosen by its type and target id, through a suspend function value.
 */
package com.dx.show.app.viewmodel

import app.model.ConversationType
import com.dx.show.app.data.repository.MessageRepository

val clearChat: suspend (ConversationType, String) -> Unit =
    { conversationType, targetId ->
        MessageRepository.clearConversation(conversationType, targetId)
    }
