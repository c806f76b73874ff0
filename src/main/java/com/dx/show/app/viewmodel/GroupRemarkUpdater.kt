/*
 * Saves a group remark through MessageRepository and then updates ConversationSettingsViewModel.
 * After a successful save it sets the title and remark in _uiState, emits GroupRemarkUpdated and a
 * notice toast, and then refreshes the stored conversation for that group. A failed save is logged
 * and shown as a toast, and the finally block always calls setActionRunning(false).
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.repository.MessageRepository
import app.model.ConversationType
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import app.logging.CrashLogger

/**
 * 群备注更新
 */
class GroupRemarkUpdater(
    private val currentState: ConversationSettingsViewModel.UiState,
    private val remark: String,
    private val viewModel: ConversationSettingsViewModel
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        try {
            MessageRepository.updateGroupRemark(currentState.targetId, remark)
            // A blank remark falls back to the group name, e.g. "" shows groupName as the title
            // while groupRemark stays "".
            val displayRemark = remark.ifBlank { currentState.groupName }
            viewModel.run {
                _uiState.value = _uiState.value.copy(conversationTitle = displayRemark, groupRemark = remark)
                _events.emit(ConversationSettingsViewModel.ConversationEvent.GroupRemarkUpdated(displayRemark))
                _events.emit(ConversationSettingsViewModel.ConversationEvent.Toast("群备注已更新", ToastType.Notice))
            }
            // 刷新该群会话，失败时只记录日志
            try {
                val summary = MessageRepository.getConversation(ConversationType.GROUP, currentState.targetId)
                if (summary != null) {
                    MessageRepository.updateConversations(listOf(summary))
                }
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (exception: Exception) {
                CrashLogger.error(exception)
            }
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (exception: Exception) {
            CrashLogger.error(exception)
            viewModel.run {
                _events.emit(ConversationSettingsViewModel.ConversationEvent.Toast(exception.message ?: "修改群备注失败"))
            }
        } finally {
            viewModel.setActionRunning(false)
        }
    }
}
