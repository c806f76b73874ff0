/*
 * Collects message status changes and applies each one only when that message is in the
 * ViewModel's current list.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.MessageRepository
import kotlinx.coroutines.flow.FlowCollector

/**
 * 监听消息状态变化。
 * 当前列表中有该消息时更新其状态。
 */
internal class MessageStatusCollector(private val viewModel: ConversationMessageViewModel) : FlowCollector<MessageRepository.MessageStatus> {
    override suspend fun emit(value: MessageRepository.MessageStatus) {
        // Statuses for messages not in the list are dropped, not kept for later.
        if (viewModel.messageList().any { it.id() == value.messageId() }) {
            viewModel.updateStatus(value.messageId(), value.status())
        }
    }
}
