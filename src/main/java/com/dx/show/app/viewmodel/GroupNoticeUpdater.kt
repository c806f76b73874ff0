/*
 * Saves a trimmed group notice through GroupRepository and reports the result to
 * ConversationSettingsViewModel. On failure it logs the error, clears isActionRunning and emits a
 * toast with the error message or a default text, then returns early. On success it clears the
 * flag, writes the trimmed notice into _uiState and emits a notice toast.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.repository.GroupRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import app.logging.CrashLogger

/**
 * 群公告更新
 */
class GroupNoticeUpdater(
    private val currentState: ConversationSettingsViewModel.SettingsState,
    private val notice: String,
    private val viewModel: ConversationSettingsViewModel
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        try {
            GroupRepository.updateGroupNotice(currentState.targetId, notice.trim())
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (throwable: Throwable) {
            CrashLogger.error(throwable)
            viewModel.isActionRunning = false
            viewModel.run {
                _events.emit(ConversationSettingsViewModel.ConversationEvent.Toast(throwable.message ?: "修改群公告失败"))
            }
            return
        }
        viewModel.isActionRunning = false
        viewModel.run {
            // Trimmed again so state matches what was sent, e.g. "  hi " is stored as "hi".
            _uiState.value = _uiState.value.copy(groupNotice = notice.trim())
            _events.emit(ConversationSettingsViewModel.ConversationEvent.Toast("群公告已更新", ToastType.Notice))
        }
    }
}
