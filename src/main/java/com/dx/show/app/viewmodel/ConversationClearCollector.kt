/*
 * Acts as a flow collector that clears the ViewModel's conversation when a clear event arrives for
 * that same conversation.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.MessageRepository
import kotlinx.coroutines.flow.FlowCollector

/**
 * 监听会话清空事件。
 * 事件属于当前会话时清空当前会话。
 */
class ConversationClearCollector(private val viewModel: ConversationMessageViewModel) : FlowCollector<MessageRepository.ClearEvent> {
    override suspend fun emit(value: MessageRepository.ClearEvent) {
        // Both type and id must match, so an event with the same id under another conversation
        // type is ignored.
        if (value.conversationType() != viewModel.conversationType || value.conversationId() != viewModel.conversationId) {
            return
        }
        viewModel.clearConversation()
    }
}
