/*
 * Clears one conversation's chat history in stages: server first, then local, then session history
 * and the conversation record, then either the session or the conversation entry. It reports the
 * result through the settings view model's event flow. Server, local and session-deletion failures
 * abort the run, while the two nested cleanup blocks log their errors and continue. Every outcome
 * resets the action-running flag before a toast is emitted.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.repository.ConversationRepository
import com.dx.show.app.data.repository.MessageRepository
import com.dx.show.app.viewmodel.ConversationSettingsViewModel.ConversationEvent
import com.dx.show.app.viewmodel.ConversationSettingsViewModel.UiState
import app.logging.CrashLogger
import java.util.concurrent.CancellationException

internal class ClearHistory(
    private val state: UiState,
    private val deleteSession: Boolean,
    private val settings: ConversationSettingsViewModel
) {
    suspend operator fun invoke() {
        // Set once the server clear succeeds, so a later failure with deleteSession true reports a
        // partial success instead of a plain failure.
        var clearedFlag = false
        runCatching {
            MessageRepository.clearServerHistory(state.conversationType, state.targetId)
            clearedFlag = true
            MessageRepository.clearLocalHistory(state.conversationType, state.targetId)
            runCatching {
                MessageRepository.clearSessionHistory(state.conversationType, state.targetId)
                ConversationRepository.deleteConversation(state.conversationType, state.targetId)
            }.onFailure {
                // Rethrown so cancellation is not logged as a crash and propagates to the outer
                // block, which rethrows it again.
                if (it is CancellationException) throw it
                CrashLogger.error(it)
            }
            if (deleteSession) {
                // Not wrapped locally, so a failure here reaches the outer onFailure with
                // clearedFlag already true.
                MessageRepository.deleteSession(state.conversationType, state.targetId)
            } else {
                runCatching {
                    MessageRepository.getConversation(state.conversationType, state.targetId)?.let {
                        MessageRepository.clearConversations(listOf(it.conversationID))
                    }
                }.onFailure {
                    if (it is CancellationException) throw it
                    CrashLogger.error(it)
                }
            }
        }.onSuccess {
            settings.setActionRunning(false)
            settings._events.emit(ConversationEvent.Toast(if (deleteSession) "聊天记录已清空，会话已删除" else "聊天记录已清空", ToastType.Notice))
            if (deleteSession) {
                // Emitted after the toast, and only when the session was deleted.
                settings._events.emit(ConversationEvent.ConversationRemoved)
            }
        }.onFailure {
            if (it is CancellationException) throw it
            CrashLogger.error(it)
            settings.setActionRunning(false)
            settings._events.emit(
                ConversationEvent.Toast(
                    if (clearedFlag && deleteSession) {
                        "聊天记录已清空，但删除会话失败${it.message?.takeIf { msg -> msg.isNotBlank() }?.let { msg -> "：$msg" }.orEmpty()}"
                    } else {
                        // Falls back to the fixed text when the exception has no message.
                        it.message ?: "清空聊天记录失败"
                    }
                )
            )
        }
    }
}
