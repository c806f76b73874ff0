/*
 * Fetches one page of video comments by delegating to ContentRepository.fetchCommentPage, with the
 * user video comment list route and "videoId" as the id parameter name. Both cursor values are
 * passed through unchanged, including null.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.ContentCommentVO
import com.dx.show.app.data.model.entities.CursorPageVO
import app.network.UserMomentVideoRoutes

class VideoCommentCursorPage(
    private val videoId: String,
    private val cursorTime: String?,
    private val cursorId: Long?,
) {
    suspend operator fun invoke(): CursorPageVO<ContentCommentVO> {
        val route = UserMomentVideoRoutes.userVideoCommentList
        return ContentRepository.fetchCommentPage(
            route = route,
            contentIdName = "videoId",
            contentId = videoId,
            cursorTime = cursorTime,
            cursorId = cursorId,
        )
    }
}
