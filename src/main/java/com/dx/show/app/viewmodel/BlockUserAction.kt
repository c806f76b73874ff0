/*
 * Blocks or unblocks the target user through the repository and saves the choice in the setting
 * store on success. On failure it restores the block value from the passed state in both UI state
 * and store, then emits a toast.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.BlockRepository
import com.dx.show.app.data.repository.ConversationSettingStore
import app.logging.CrashLogger
import java.util.concurrent.CancellationException

internal suspend fun blockUserAction(
    state: ConversationSettingsViewModel.UiState,
    block: Boolean,
    viewModel: ConversationSettingsViewModel
) {
    val result = runCatching {
        // A non-numeric id such as "abc" gives null, so error throws and the failure branch shows
        // that message.
        val targetUserId = state.targetId.toLongOrNull() ?: error("用户信息异常")
        val succeeded = if (block) {
            BlockRepository.blockUser(targetUserId)
        } else {
            BlockRepository.unblockUser(targetUserId)
        }
        // A false repository result becomes an exception here, so isSuccess is true only when the
        // call reported success.
        check(succeeded) { "屏蔽用户失败" }
    }
    if (result.isSuccess) {
        ConversationSettingStore.setFourthFlag(state.conversationType, state.targetId, block)
    }
    result.onFailure {
        // runCatching also catches cancellation, so it is rethrown before any rollback or toast.
        if (it is CancellationException) throw it
        CrashLogger.log(it)
        // Restore the previous block state
        viewModel._uiState.value = viewModel._uiState.value.copy(
            blockUser = state.blockUser
        )
        ConversationSettingStore.setFourthFlag(state.conversationType, state.targetId, state.blockUser)
        viewModel._events.emit(ConversationSettingsViewModel.ConversationEvent.Toast(it.message ?: "屏蔽用户失败"))
    }
}
