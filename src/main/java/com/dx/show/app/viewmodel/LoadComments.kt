/*
 * Loads one page of replies for a comment thread and folds it into the view model's UI state. A
 * refresh ignores the item's stored cursor and starts from the first page. The noteId argument is
 * compared with the view model's current note after each suspension, so results for a note no
 * longer shown are discarded. On failure, the item's loading flag is cleared and the error is
 * surfaced according to its mapped action.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.core.util.ErrorAction
import com.dx.show.app.core.util.messageOrFallback
import com.dx.show.app.core.util.toErrorAction
import com.dx.show.app.data.repository.ContentRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield
import app.logging.CrashLogger
import app.model.SocialDetailCommentItem

internal suspend fun FeedCommentViewModel.loadComments(
    item: SocialDetailCommentItem,
    noteId: String,
    startedAt: Long,
    refresh: Boolean
) {
    try {
        // Lets other coroutines run, and responds to cancellation, before the network call starts.
        yield()
        val page = ContentRepository.fetchCommentThread(
            rootCommentId = item.rootCommentId,
            cursorTime = if (refresh) null else item.replyNextCursorTime,
            cursorId = if (refresh) null else item.replyNextCursorId
        )
        // Drop the result if another note was opened while loading.
        if (noteId != this@loadComments.noteId) return
        // Page merging runs on the default dispatcher so the caller's thread is not blocked.
        val state = withContext(Dispatchers.Default) {
            uiState.value.buildUiState(item, page, refresh)
        }
        if (noteId != this@loadComments.noteId) return
        awaitMinimumDelay(startedAt)
        uiState.value = state
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        if (noteId != this@loadComments.noteId) return
        CrashLogger.error(error)
        updateCommentItem(item.id) { copy(isReplyLoading = false) }
        val fallback = error.messageOrFallback("获取回复列表失败")
        uiState.value = uiState.value.copy(
            errorMessage = if (error.toErrorAction() == ErrorAction.DEFAULT) fallback else null
        )
        when (error.toErrorAction()) {
            ErrorAction.CLOSE_PAGE -> events.emit(BridgeRequest.ErrorMessage(fallback))
            ErrorAction.TOAST_ONLY -> events.emit(BridgeRequest.ShowToastEvent(fallback))
            ErrorAction.DEFAULT -> Unit
        }
    }
}
