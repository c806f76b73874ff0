/*
 * Loads a moment's details by id after rejecting ids that are not positive.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.UserMomentVO

private suspend fun ContentRepository.FetchMomentLambda(id: Long): UserMomentVO {
    // Ids of zero or below throw here, before any load starts.
    if (id <= 0L) throw IllegalArgumentException("动态信息异常")
    return ContentRepository.loadMomentDetail(id)
}
