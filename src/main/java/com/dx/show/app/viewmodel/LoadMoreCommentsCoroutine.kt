/*
 * Loads the next comment page from the cursor held in state and merges it into the list. Results
 * and errors for a post that is no longer currentPostId are dropped. Failures are logged, then
 * routed by toErrorAction to a close-page effect, a toast, or an inline errorMessage.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.core.util.ErrorAction
import com.dx.show.app.core.util.mergeById
import com.dx.show.app.core.util.messageOrFallback
import com.dx.show.app.core.util.toErrorAction
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.update
import app.logging.CrashLogger
import app.model.SocialDetailCommentItem

internal suspend fun SocialDetailViewModel.loadMoreCommentsCoroutine(postId: String) {
    val snapshot = stateFlow.value
    // Only one load runs at a time: this returns while a full load, refresh or load-more is
    // running, or once the last page reported no more comments.
    if (snapshot.isLoading || snapshot.isRefreshing || snapshot.isLoadingMore || !snapshot.hasMoreComments) return

    stateFlow.update { it.copy(isLoadingMore = true, errorMessage = null) }

    // 记录提交网络请求前的游标
    val targetCursorTime = snapshot.commentNextCursorTime
    // Both cursors come from the same snapshot as the guard, so the request asks for the page that
    // follows what that snapshot held.
    val targetCursorId = snapshot.commentNextCursorId

    runCatching {
        loadReplyPage(
            postId,
            cursorTime = targetCursorTime,
            cursorId = targetCursorId
        )
    }.onSuccess { pageResult ->
        if (currentPostId == postId) {
            stateFlow.update { current ->
                // 获取最新的合并列表
                val updatedComments = mergeById(current.comments, pageResult.comments, SocialDetailCommentItem::id)

                // 将合并后的评论数量作为帖子评论总数的下限（coerceAtLeast）
                val updatedPost = current.post?.copy(
                    commentCount = current.post.commentCount.coerceAtLeast(updatedComments.size)
                )

                current.copy(
                    isLoadingMore = false,
                    post = updatedPost,
                    comments = updatedComments,
                    hasMoreComments = pageResult.hasMore,
                    commentNextCursorTime = pageResult.nextCursorTime,
                    commentNextCursorId = pageResult.nextCursorId,
                    errorMessage = null
                )
            }
        }
    }.onFailure { error ->
        if (error is CancellationException) throw error
        // runCatching also catches cancellation, which is rethrown above. A failure for a post
        // that is no longer shown is neither logged nor displayed.
        if (currentPostId != postId) return@onFailure

        CrashLogger.error(error)
        val message = error.messageOrFallback("加载更多评论失败")
        when (error.toErrorAction()) {
            ErrorAction.CLOSE_PAGE -> {
                // Each branch clears isLoadingMore. Only DEFAULT leaves the message in state; the
                // other two report it through a one-off event.
                stateFlow.update { it.copy(isLoadingMore = false, errorMessage = null) }
                events.emit(ViewEffect.ContentUnavailable(message))
            }
            ErrorAction.TOAST_ONLY -> {
                stateFlow.update { it.copy(isLoadingMore = false, errorMessage = null) }
                events.emit(ViewEffect.Toast(message))
            }
            ErrorAction.DEFAULT -> {
                stateFlow.update { it.copy(isLoadingMore = false, errorMessage = message) }
            }
        }
    }
}
