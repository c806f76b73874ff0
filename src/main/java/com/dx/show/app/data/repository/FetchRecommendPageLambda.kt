/*
 * Fetches a cursor page of nearby user videos and converts it into a page of home feed items.
 */
package com.dx.show.app.data.repository

import app.model.HomeFeedItem
import app.network.UserMomentVideoRoutes
import com.dx.show.app.core.util.toFeedModelPageByCursor
import com.dx.show.app.data.model.entities.CursorPageVO
import com.dx.show.app.data.model.entities.UserVideoVO

private suspend fun ContentRepository.FetchRecommendPageLambda(cursorTime: String?, cursorId: Long?): CursorPageVO<HomeFeedItem> {
    val response = ContentRepository.fetchUserPublishedVideoPageByRoute(UserMomentVideoRoutes.userVideoNearby, cursorTime, cursorId)
    // The conversion receives UserVideoVO::recommendAt as a selector. How that value is used is
    // decided inside toFeedModelPageByCursor.
    return response.toFeedModelPageByCursor(UserVideoVO::recommendAt)
}
