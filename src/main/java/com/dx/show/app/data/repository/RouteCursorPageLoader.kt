/*
 * Loads one page of videos from the userVideoFollowing route for the optional time and id cursor,
 * then converts it into home feed items.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.core.util.toFeedModelPage
import com.dx.show.app.data.model.entities.CursorPageVO
import app.model.HomeFeedItem
import app.network.UserMomentVideoRoutes

/**
 * [RouteCursorPageLoader] 目的：加载路由游标分页page 数据。
 **/
internal class RouteCursorPageLoader(
    private val cursorTime: String?,
    private val cursorId: Long?
) {
    suspend operator fun invoke(): CursorPageVO<HomeFeedItem> {
        val page = ContentRepository.fetchUserPublishedVideoPageByRoute(UserMomentVideoRoutes.userVideoFollowing, cursorTime, cursorId)
        // Unlike the recommend loader, this conversion is not given a cursor selector.
        return page.toFeedModelPage()
    }
}
