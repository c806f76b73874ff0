/*
 * Fetches one page of child replies for a comment: the first page, or, when append is set, the
 * page after the comment's stored reply cursor. The next state is built off the main thread and is
 * stored only if the same post is still current. On failure the comment's reply flags are reset
 * and the error is reported by its action.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.core.util.ErrorAction
import com.dx.show.app.core.util.messageOrFallback
import com.dx.show.app.core.util.toErrorAction
import com.dx.show.app.data.repository.ContentRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield
import app.logging.CrashLogger
import app.model.SocialDetailCommentItem

internal suspend fun SocialDetailViewModel.loadRepliesCoroutine(item: SocialDetailCommentItem, postId: String, rootCommentId: Long, append: Boolean) {
    try {
        // This suspension point comes before the request, so a cancelled job stops here without
        // fetching.
        yield()
        val pageResult = ContentRepository.fetchCommentChildren(
            commentId = item.commentId,
            cursorTime = if (append) item.replyNextCursorTime else null,
            cursorId = if (append) item.replyNextCursorId else null,
        )
        // 帖子已切换时丢弃结果
        if (currentPostId != postId) return
        val nextStateResult =
            withContext(Dispatchers.Default) { buildCommentState(stateFlow.value, item, append, pageResult) }
        // This is checked again because the post may change while the state is built on
        // Dispatchers.Default.
        if (currentPostId != postId) return
        refreshPostCounts(rootCommentId)
        // The state is assigned, not updated: it becomes what buildCommentState derived from the
        // earlier snapshot.
        stateFlow.value = nextStateResult
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        if (currentPostId != postId) return
        CrashLogger.error(error)
        // This clears isReplyLoading and isRepliesExpanded on the failed comment before the error
        // is reported.
        updateComment(item.id, UpdateCommentFlagsOff)
        val message = error.messageOrFallback("获取回复列表失败")
        when (error.toErrorAction()) {
            ErrorAction.CLOSE_PAGE -> {
                stateFlow.update { it.copy(errorMessage = null) }
                events.emit(ViewEffect.ContentUnavailable(message))
            }
            ErrorAction.TOAST_ONLY -> {
                stateFlow.update { it.copy(errorMessage = null) }
                events.emit(ViewEffect.Toast(message))
            }
            ErrorAction.DEFAULT -> {
                stateFlow.update { it.copy(errorMessage = message) }
            }
        }
    }
}
