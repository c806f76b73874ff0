/*
 * Collects outgoing messages and refreshes the conversation, by its type and target ID, for each
 * message whose status is FAILED. Messages with any other status are ignored.
 */
package com.dx.show.app.data.repository

import java.util.concurrent.CancellationException

import app.logging.CrashLogger

import kotlinx.coroutines.flow.FlowCollector

object FailedSendRetryCollector : FlowCollector<MessageRepository.OutgoingMessage> {
    override suspend fun emit(value: MessageRepository.OutgoingMessage) {
        if (value.status != MessageRepository.SendStatus.FAILED) return
        try {
            ConversationRepository.refreshConversation(value.conversationType, value.targetId)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            CrashLogger.error("Refresh conversation after send failure failed", e)
        }
    }
}
