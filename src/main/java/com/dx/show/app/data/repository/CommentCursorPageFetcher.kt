/*
 * Fetches one page of replies under a parent comment by passing the stored comment id and cursor
 * to ContentRepository.loadCommentReplyPage on the comment-reply route.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.ContentCommentVO
import com.dx.show.app.data.model.entities.CursorPageVO
import app.network.UserMomentVideoRoutes

/**
 * 评论回复的游标分页加载器。
 *
 * @param commentId 父评论 id
 * @param cursorTime 游标时间
 * @param cursorId 游标 id
 */
internal class CommentCursorPageFetcher(
    private val commentId: String,
    private val cursorTime: String,
    private val cursorId: Long?,
) {
    /**
     * The cursor values are fixed when the fetcher is built, so each further page needs a new
     * fetcher.
     */
    suspend operator fun invoke(): CursorPageVO<ContentCommentVO> =
        ContentRepository.loadCommentReplyPage(
            route = UserMomentVideoRoutes.userVideoCommentReplies,
            commentId = commentId,
            cursorTime = cursorTime,
            cursorId = cursorId,
        )
}
