/*
 * Fetches one cursor page of moment comments as a suspend function whose CoroutineScope argument
 * is ignored. It hands the moment ID, under the parameter name "momentId", to the shared
 * fetchCommentPage call on the moment comment list route. cursorTime and cursorId go through as
 * given.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.ContentCommentVO
import com.dx.show.app.data.model.entities.CursorPageVO
import kotlinx.coroutines.CoroutineScope
import app.network.UserMomentVideoRoutes

internal class MomentContentCommentPageLambda(
    private val momentId: String,
    private val cursorTime: String,
    private val cursorId: Long?
) : suspend (CoroutineScope) -> CursorPageVO<ContentCommentVO> {
    override suspend fun invoke(scope: CoroutineScope): CursorPageVO<ContentCommentVO> =
        ContentRepository.fetchCommentPage(
            route = UserMomentVideoRoutes.userMomentCommentList,
            contentIdName = "momentId",
            contentId = momentId,
            cursorTime = cursorTime,
            cursorId = cursorId
        )
}
