/*
 * Deletes one comment on the server and removes it from the post's local comments only when the
 * server reports success; failures are shown as error events.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.ContentRepository
import kotlinx.coroutines.CoroutineScope
import app.logging.CrashLogger as Logger
import java.util.concurrent.CancellationException

class DeleteCommentJob(
    private val commentId: Long,
    private val model: SocialViewModel,
    private val postId: String,
    private val commentKey: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val ok = ContentRepository.deleteMomentComment(commentId)
            if (ok) {
                model.updateItem(postId) { SocialPostCommentUpdates.removeComment(this, commentKey) }
            } else {
                model.eventFlow.emit(SocialViewModel.SocialEvent.ErrorEvent("删除评论失败"))
            }
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            Logger.w(e)
            model.eventFlow.emit(SocialViewModel.SocialEvent.ErrorEvent(e.message ?: "删除评论失败"))
        } finally {
            // Clears the in-progress marker for this comment whatever the outcome, including
            // cancellation.
            model.deletingComments.remove(commentKey)
        }
    }
}
