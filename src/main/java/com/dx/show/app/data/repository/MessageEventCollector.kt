package com.dx.show.app.data.repository

import kotlinx.coroutines.flow.FlowCollector

/**
 * Message event collector for ConversationRepository.
 * Forwards single messages and message batches to ConversationRepository.
 */
object MessageEventCollector : FlowCollector<MessageRepository.MessageEvent2> {
    /**
     * Group events are handled the same way as batches and go through handleMessageBatch, not
     * through a group-specific handler.
     */
    override suspend fun emit(value: MessageRepository.MessageEvent2) {
        when (value) {
            is MessageRepository.MessageEvent2.MessageEventSingle -> {
                // A single message goes to the per-message handler.
                ConversationRepository.handleMessageEvent(value.message)
            }
            is MessageRepository.MessageEvent2.MessageEventBatch -> {
                ConversationRepository.handleMessageBatch(value.messages)
            }
            is MessageRepository.MessageEvent2.MessageEventGroup -> {
                ConversationRepository.handleMessageBatch(value.messages)
            }
        }
    }
}
