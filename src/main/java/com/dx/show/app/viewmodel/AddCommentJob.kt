/*
 * Publishes a comment or reply on a moment, adds its preview to the post stored under key, and
 * reports success or failure on the view model's event flow.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.core.util.toCommentPreviewItem
import com.dx.show.app.data.repository.ContentRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.logging.CrashLogger as Logger
import java.util.concurrent.CancellationException

class AddCommentJob(
    private val contentId: Long,
    private val text: String,
    private val replyId: Long?,
    private val parentId: Long?,
    private val model: SocialViewModel,
    private val key: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val vo = ContentRepository.publishMomentComment(contentId, text, parentId = parentId, replyToCommentId = replyId)
            // Preview conversion runs on the default dispatcher; a null response gives a null
            // preview, which is still passed to addCommentPreview.
            val preview = withContext(Dispatchers.Default) { vo?.toCommentPreviewItem() }
            model.updateItem(key) { SocialPostCommentUpdates.addCommentPreview(this, preview) }
            model.eventFlow.emit(SocialViewModel.SocialEvent.CommentEvent(key))
        } catch (e: Throwable) {
            // Cancellation is rethrown so that it is not reported as a failed comment.
            if (e is CancellationException) throw e
            Logger.w(e)
            model.eventFlow.emit(SocialViewModel.SocialEvent.ErrorEvent(e.message ?: "评论失败"))
        } finally {
            // Runs after success, failure and cancellation alike, so key never stays in
            // pendingComments.
            model.pendingComments.remove(key)
        }
    }
}
