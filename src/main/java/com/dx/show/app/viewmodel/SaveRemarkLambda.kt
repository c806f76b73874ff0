/*
 * Builds a coroutine block that saves a friend remark, then updates the settings state, refreshes
 * the single chat's conversation and emits update and toast events.
 */
package com.dx.show.app.viewmodel

import app.model.ConversationType
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.repository.ConversationRepository
import com.dx.show.app.data.repository.FriendRepository
import com.dx.show.app.viewmodel.ConversationSettingsViewModel.ConversationEvent
import com.dx.show.app.viewmodel.ConversationSettingsViewModel.UiState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import app.logging.CrashLogger

fun ConversationSettingsViewModel.saveRemark(
    state: UiState,
    remark: String
): suspend CoroutineScope.() -> Unit = {
        runCatching {
            FriendRepository.setFriendRemark(state.targetId, remark)
        }.onSuccess {
            // A blank remark falls back to the chat's default name, so clearing the remark shows
            // that name as both title and subtitle.
            val displayName = remark.ifBlank { state.singleChatDefaultName }
            mutableUiState.value = mutableUiState.value.copy(
                actionRunning = false,
                friendRemark = remark,
                title = displayName,
                subtitle = displayName
            )
            // A failed refresh is only logged, because the remark is already saved; both events
            // below are still emitted.
            runCatching {
                ConversationRepository.refreshConversation(
                    conversationType = ConversationType.C2C,
                    targetId = state.targetId
                )
            }.onFailure { error ->
                if (error is CancellationException) throw error
                CrashLogger.error(error)
            }
            // Carries the resolved display name rather than the raw remark, so a blank remark
            // arrives as the default name.
            mutableEvents.emit(ConversationEvent.FriendRemarkUpdated(displayName))
            mutableEvents.emit(ConversationEvent.Toast("好友备注已更新", ToastType.Notice))
        }.onFailure { error ->
            if (error is CancellationException) throw error
            CrashLogger.error(error)
            // The success path clears actionRunning inside its state copy; the failure path resets
            // only the running flag.
            setActionRunningOf(
                this@saveRemark,
                actionRunning = false
            )
            mutableEvents.emit(ConversationEvent.Toast(error.message ?: "修改好友备注失败"))
        }
    }
