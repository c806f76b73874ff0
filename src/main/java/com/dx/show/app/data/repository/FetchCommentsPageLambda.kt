/*
 * Loads one cursor page of replies under a comment through the moment comment-replies route.
 */
package com.dx.show.app.data.repository

import app.network.UserMomentVideoRoutes
import com.dx.show.app.data.model.entities.ContentCommentVO
import com.dx.show.app.data.model.entities.CursorPageVO

private suspend fun ContentRepository.FetchCommentsPageLambda(commentId: String, cursorTime: String?, cursorId: Long?): CursorPageVO<ContentCommentVO> {
    // Both cursor values, null or not, are passed unchanged to loadCommentReplyPage.
    return loadCommentReplyPage(UserMomentVideoRoutes.userMomentCommentReplies, commentId, cursorTime, cursorId)
}
