/*
 * Sends a user report, then closes the more menu whether the report succeeds or throws. It emits a
 * notice toast on success, or on failure the exception message, with a fixed fallback when the
 * message is null.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.model.entities.FeedbackViolationType
import com.dx.show.app.data.repository.FeedbackRepository
import app.logging.CrashLogger
import java.util.concurrent.CancellationException

internal suspend fun reportViolationAction(
    userId: String,
    violationType: FeedbackViolationType,
    content: String,
    viewModel: ConversationSettingsViewModel
) {
    try {
        FeedbackRepository.reportUser(userId, violationType, content)
        viewModel.mutableUiState.value = viewModel.mutableUiState.value.copy(
            showMoreMenu = false
        )
        viewModel.events.emit(ConversationSettingsViewModel.ConversationEvent.Toast("举报已提交", ToastType.Notice))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        CrashLogger.log(e)
        viewModel.mutableUiState.value = viewModel.mutableUiState.value.copy(
            showMoreMenu = false
        )
        viewModel.events.emit(ConversationSettingsViewModel.ConversationEvent.Toast(e.message ?: "举报失败"))
    }
}
