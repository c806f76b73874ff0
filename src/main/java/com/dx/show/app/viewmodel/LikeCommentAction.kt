/*
 * Toggles a like on a comment, posts a content-changed event, then reloads the whole comment state
 * rather than patching one item. On error it logs the failure and shows the message, or a fixed
 * fallback.
 */
package com.dx.show.app.viewmodel

import app.logging.CrashLogger
import com.dx.show.app.data.repository.ContentEventBus
import com.dx.show.app.data.repository.ContentRepository
import java.util.concurrent.CancellationException

class LikeCommentAction(
    private val commentId: Long,
    private val contentId: String,
    private val model: FeedCommentViewModel
) {
    suspend operator fun invoke() {
        try {
            ContentRepository.toggleNoteOrCommentLike(commentId = commentId)
            ContentEventBus.postContentDeleted(contentId)
            // The reload replaces all state, so the shown like status comes from the server.
            val commentPage = model.loadComments(contentId = contentId)
            // The fresh state is kept only if the view model still shows the same note.
            if (model.noteId == contentId) {
                model.uiState.value = commentPage
            }
        } catch (throwable: Throwable) {
            // Cancellation is rethrown so it is not logged or shown as an error.
            if (throwable is CancellationException) {
                throw throwable
            }
            CrashLogger.error(throwable)
            model.uiState.value = model.uiState.value.copy(
                errorMessage = throwable.message ?: "点赞失败"
            )
        }
    }
}
