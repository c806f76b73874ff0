/*
 * Pins or unpins the conversation through the message repository and copies the new value into the
 * setting store only if the call does not throw. On failure it puts the pin value from the passed
 * state back into the UI state and the store, then emits a toast.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.ConversationSettingStore
import com.dx.show.app.data.repository.MessageRepository
import app.logging.CrashLogger
import java.util.concurrent.CancellationException

internal suspend fun pinConversationAction(
    state: ConversationSettingsViewModel.UiState,
    pinned: Boolean,
    viewModel: ConversationSettingsViewModel
) {
    val result = runCatching {
        MessageRepository.setConversationPinned(
            conversationType = state.conversationType,
            targetId = state.targetId,
            isPinned = pinned
        )
    }
    if (result.isSuccess) {
        ConversationSettingStore.setPinned(state.conversationType, state.targetId, pinned)
    }
    result.onFailure {
        // Cancellation is rethrown first, because runCatching would otherwise swallow it and
        // trigger a rollback.
        if (it is CancellationException) throw it
        CrashLogger.error(it)
        // Restore the previous pin state
        viewModel._uiState.value =
            viewModel._uiState.value.copy(pinConversation = state.pinConversation)
        ConversationSettingStore.setPinned(state.conversationType, state.targetId, state.pinConversation)
        viewModel._events.emit(ConversationSettingsViewModel.ConversationEvent.Toast(it.message ?: "设置置顶聊天失败"))
    }
}
