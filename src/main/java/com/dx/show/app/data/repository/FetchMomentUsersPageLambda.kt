/*
 * Fetches a cursor page of the users who liked a moment, and rejects ids that are not positive.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.ContentUserVO
import com.dx.show.app.data.model.entities.CursorPageVO

private suspend fun ContentRepository.FetchMomentUsersPageLambda(momentId: Long, cursorTime: String?, cursorId: Long?): CursorPageVO<ContentUserVO> {
    // This check comes first, so ids such as 0 or -1 never reach fetchMomentLikers.
    if (momentId <= 0L) throw IllegalArgumentException("动态信息异常")
    return ContentRepository.fetchMomentLikers(momentId, cursorTime, cursorId)
}
