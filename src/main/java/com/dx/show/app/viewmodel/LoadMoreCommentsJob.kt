/*
 * Fetches the next page of a post's comments after cursorId, converts them to previews on the
 * default dispatcher, and applies that page to the post in the view model.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.ContentRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.logging.CrashLogger as Logger
import java.util.concurrent.CancellationException

class LoadMoreCommentsJob(
    private val postId: String,
    private val cursorId: Long?,
    private val model: SocialViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val page = ContentRepository.fetchMomentCommentPage(postId, cursorId)
            val previews = withContext(Dispatchers.Default) {
                SocialPostCommentUpdates.toPreviewItems(page.records)
            }
            model.updateItem(postId) {
                SocialPostCommentUpdates.applyCommentPage(this, previews, page)
            }
        } catch (e: Throwable) {
            // Cancellation is rethrown; other errors are logged and shown as an error event.
            if (e is CancellationException) throw e
            Logger.w(e)
            model.eventFlow.emit(SocialViewModel.SocialEvent.ErrorEvent(e.message ?: "加载更多评论失败"))
        } finally {
            // postId is removed from loadingMoreComments on every exit path.
            model.loadingMoreComments.remove(postId)
        }
    }
}
