/*
 * Deletes one comment on the server, then removes it from the local list and lowers the comment
 * count. Work is dropped if the view model has moved to another note meanwhile. The caller must
 * add the comment key to the delete in-flight set before invoking, because the finally block
 * removes it on every exit.
 */
package com.dx.show.app.viewmodel

import app.logging.CrashLogger
import com.dx.show.app.data.repository.ContentEventBus
import com.dx.show.app.data.repository.ContentRepository
import java.util.concurrent.CancellationException

class DeleteCommentAction(
    private val commentId: Long,
    private val model: FeedCommentViewModel,
    private val contentId: String,
    private val commentKey: String
) {
    suspend operator fun invoke() {
        try {
            val deleted = ContentRepository.deleteReply(commentId)
            // Any switch of note during the network call discards the outcome.
            if (model.noteId != contentId) return
            if (!deleted) {
                model.uiState.value = model.uiState.value.copy(
                    errorMessage = "删除评论失败"
                )
                return
            }
            // Other listeners are told the content changed before local state is updated.
            ContentEventBus.postContentDeleted(contentId)
            val currentState = model.uiState.value
            val nextComments = currentState.comments.removeCommentById(commentKey)
            // Zero means the key was not in the list, so state and count stay as they were.
            if (nextComments.removedCount == 0) {
                return
            }
            // Example: count 10, 3 removed, 8 left gives 7, raised to 8 so the count is never
            // below the visible list.
            val nextCommentCount = (currentState.commentCount - nextComments.removedCount)
                .coerceAtLeast(nextComments.comments.size)
            model.commentCount = nextCommentCount
            model.uiState.value = currentState.copy(
                comments = nextComments.comments,
                commentCount = nextCommentCount,
                errorMessage = null
            )
        } catch (throwable: Throwable) {
            // Cancellation is rethrown so coroutine cancellation is not reported as an error.
            if (throwable is CancellationException) {
                throw throwable
            }
            if (model.noteId != contentId) return
            CrashLogger.error(throwable)
            model.uiState.value = model.uiState.value.copy(
                errorMessage = throwable.message ?: "删除评论失败"
            )
        } finally {
            // Clearing the key on success, failure or cancellation lets the same comment be
            // deleted again.
            model.deleteInFlightIds.remove(commentKey)
        }
    }
}
