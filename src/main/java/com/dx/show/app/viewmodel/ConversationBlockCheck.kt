/*
 * Asks the block repository whether the user named by the conversation ID is blocked, falling back
 * to the view model's current blockUser flag when the ID isn't a number or the lookup fails.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.BlockRepository
import app.logging.CrashLogger
import java.util.concurrent.CancellationException

class ConversationBlockCheck(private val conversationId: String, private val viewModel: ConversationSettingsViewModel) {
    suspend operator fun invoke(): Boolean {
        val targetUserId = conversationId.toLongOrNull() ?: return viewModel._uiState.value.blockUser
        return runCatching { BlockRepository.isUserBlocked(targetUserId) }.getOrElse {
            // Cancellation is rethrown so the coroutine stops instead of logging it and returning
            // the fallback.
            if (it is CancellationException) throw it
            CrashLogger.error(it)
            viewModel._uiState.value.blockUser
        }
    }
}
