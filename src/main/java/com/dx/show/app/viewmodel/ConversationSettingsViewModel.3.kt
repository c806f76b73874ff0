package com.dx.show.app.viewmodel

import android.content.Context
import android.net.Uri
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.repository.ChatBackgroundRepository
import kotlinx.coroutines.CancellationException
import com.dx.show.R
import app.logging.CrashLogger as AppLog

class ConversationSettingsViewModel {

    private suspend fun updateGroupBackground(
        context: Context,
        groupId: String,
        state: ConversationSettingsUiState,
        uri: Uri?
    ) {
        try {
            ChatBackgroundRepository(context).updateBackground(
                groupId,
                state.targetId,
                uri
            )
            // A null uri means the background was reset, so the confirmation text differs.
            mutableEvents.emit(
                ConversationEvent.Toast(
                    context.getString(if (uri == null) R.string.chat_background_reset_done else R.string.chat_background_update_done),
                    ToastType.Notice
                )
            )
        } catch (error: CancellationException) {
            // Rethrown so cancelling the coroutine propagates instead of being caught below and
            // shown as a failure toast.
            throw error
        } catch (error: Exception) {
            // Only the exception class name is logged.
            AppLog.e("Updating group chat background failed: ${error.javaClass.simpleName}")
            mutableEvents.emit(
                ConversationEvent.Toast(context.getString(R.string.chat_background_update_failed))
            )
        } finally {
            // Cleared on success, failure and cancellation alike.
            actionRunning = false
        }
    }
}
