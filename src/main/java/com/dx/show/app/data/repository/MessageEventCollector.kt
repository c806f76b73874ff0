/*
 * Turns each event from the message event stream into exactly one ConversationRepository call,
 * made inside emit before the next event is taken.
 */
package com.dx.show.app.data.repository

import kotlinx.coroutines.flow.FlowCollector

/**
 * Message event collector for ConversationRepository.
 * Forwards single messages and message batches to ConversationRepository.
 */
object MessageEventCollector : FlowCollector<MessageRepository.MessageEvent> {
    override suspend fun emit(value: MessageRepository.MessageEvent) {
        // The when covers the three MessageEvent variants. A single message goes to
        // handleMessageEvent, while batch and group events both pass their message list to
        // handleMessageBatch, so group events get no handling of their own here.
        when (value) {
            is MessageRepository.MessageEvent.MessageEventSingle -> {
                ConversationRepository.handleMessageEvent(value.message)
            }
            is MessageRepository.MessageEvent.MessageEventBatch -> {
                ConversationRepository.handleMessageBatch(value.messages)
            }
            is MessageRepository.MessageEvent.MessageEventGroup -> {
                ConversationRepository.handleMessageBatch(value.messages)
            }
        }
    }
}
