/*
 * Collects send results, builds the UI form of each one for the current conversation and adds it
 * to the ViewModel's list.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.MessageRepository
import kotlinx.coroutines.flow.FlowCollector
import app.logging.CrashLogger as AppLog

/**
 * 监听消息发送结果。
 * 更新本地消息的发送状态。
 */
internal class SendResultCollector(private val viewModel: ConversationMessageViewModel) : FlowCollector<MessageRepository.OutgoingMessage> {
    override suspend fun emit(value: MessageRepository.OutgoingMessage) {
        if (value.conversationType() != viewModel.conversationType || value.conversationId() != viewModel.conversationId) return
        // The risk flag is set when either the send result or the message itself reports risky
        // content.
        val uiMessage = viewModel.toUiMessage(
            value.message(),
            value.sendProgressOrNull(),
            true,
            viewModel.parseReference(value.status()),
            value.progressValue(),
        ).copy(
            isRisk = value.isRisk() || value.message().hasRiskContent(),
        )
        viewModel.addMessage(uiMessage)
        // Loading is cleared only when persistIncoming returns true; the conversation refreshes
        // only on SUCCESS, and any error text goes to the crash log.
        if (viewModel.persistIncoming(value.message())) viewModel.setLoading(false)
        if (value.status() == MessageRepository.SendStatus.SUCCESS) viewModel.refreshConversation()
        value.errorText()?.let { AppLog.report(it) }
    }
}
