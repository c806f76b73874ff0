package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.CursorPageVO
import com.dx.show.app.data.model.entities.MomentCommentItemVO
import kotlinx.coroutines.CoroutineScope

/**
 * momentId stays a String here, and a null cursorId is passed through unchanged to
 * loadMomentCommentPage.
 */
internal class MomentCommentPageLambda(
    private val momentId: String,
    private val cursorId: Long?
) : suspend (CoroutineScope) -> CursorPageVO<MomentCommentItemVO> {
    override suspend fun invoke(scope: CoroutineScope): CursorPageVO<MomentCommentItemVO> =
        ContentRepository.loadMomentCommentPage(momentId, cursorId)
}
