/*
 * Dismisses or quits a group, then deletes the local conversation and reports the outcome through
 * the view model's event flow. If the group request fails, one toast shows the exception message
 * or a fallback. If only the deletion fails, a warning toast is still followed by
 * ConversationRemoved. The action-running flag is cleared on every path, including cancellation.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.ToastType
import com.dx.show.app.viewmodel.ConversationSettingsViewModel.UiState
import com.dx.show.app.viewmodel.ConversationSettingsViewModel.ConversationEvent.ConversationRemoved
import com.dx.show.app.viewmodel.ConversationSettingsViewModel.ConversationEvent.Toast as ToastEvent
import app.logging.CrashLogger
import java.util.concurrent.CancellationException

private class GroupLeaveAction(
    private val viewModel: ConversationSettingsViewModel,
    private val state: UiState,
    private val dismiss: Boolean,
) {
    suspend operator fun invoke() {
        // Every toast text is built from this label, so each message names the chosen action.
        val label = if (dismiss) "解散群聊" else "退出群聊"
        try {
            if (dismiss) {
                viewModel.dismissGroupRequest(state.targetId)
            } else {
                viewModel.quitGroupRequest(state.targetId)
            }

            try {
                viewModel.deleteConversationRequest(state.conversationType, state.targetId)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // The group action went through; only removing the local conversation failed.
                CrashLogger.error(e)
                viewModel._events.emit(ToastEvent("已${label}，但删除会话失败"))
                viewModel._events.emit(ConversationRemoved)
                // Returning skips the success toast, but the finally block still clears the
                // running flag.
                return
            }

            viewModel._events.emit(ToastEvent("已${label}", type = ToastType.Notice))
            viewModel._events.emit(ConversationRemoved)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            CrashLogger.error(e)
            viewModel._events.emit(ToastEvent(e.message ?: "${label}失败"))
        } finally {
            viewModel.setActionRunning(false)
        }
    }
}
