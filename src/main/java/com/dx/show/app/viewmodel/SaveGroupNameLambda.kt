/*
 * Builds a coroutine block that renames a group, then updates the view model's state and emits a
 * toast event whether the rename succeeds or fails.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.repository.GroupRepository
import com.dx.show.app.viewmodel.ConversationSettingsViewModel.ConversationEvent
import com.dx.show.app.viewmodel.ConversationSettingsViewModel.UiState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import app.logging.CrashLogger

fun ConversationSettingsViewModel.saveGroupName(
    state: UiState,
    name: String
): suspend CoroutineScope.() -> Unit = {
        runCatching {
            GroupRepository.renameGroup(state.targetId, name)
        }.onSuccess {
            setActionRunning(false)
            // A non-blank group remark stays as the title; with remark "" and name "Team", the
            // title becomes "Team".
            _uiState.value = _uiState.value.copy(
                groupName = name,
                conversationTitle = _uiState.value.groupRemark.ifBlank { name }
            )
            _events.emit(ConversationEvent.Toast("群名称已更新", ToastType.Notice))
        }.onFailure { error ->
            if (error is CancellationException) throw error
            // Cancellation was rethrown just above; any other failure is logged, the running flag
            // is cleared and the error text is shown.
            CrashLogger.error(error)
            setActionRunning(false)
            // Falls back to a fixed message when the error has no text.
            _events.emit(ConversationEvent.Toast(error.message ?: "修改群名称失败"))
        }
    }
