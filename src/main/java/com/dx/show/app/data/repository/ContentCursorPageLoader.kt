/*
 * Fetches one page of recommended user videos for the optional time and id cursor, then maps it
 * into a page of home feed items.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.core.util.toFeedModelPageByCursor
import com.dx.show.app.data.model.entities.CursorPageVO
import com.dx.show.app.data.model.entities.UserVideoVO
import app.model.HomeFeedItem
import app.network.UserMomentVideoRoutes

/**
 * [ContentCursorPageLoader] 目的：加载内容游标分页page 数据，并按 recommendAt 映射为信息流条目。
 **/
internal class ContentCursorPageLoader(
    private val cursorTime: String?,
    private val cursorId: Long?
) {
    suspend operator fun invoke(): CursorPageVO<HomeFeedItem> {
        val page = ContentRepository.fetchUserPublishedVideoPageByRoute(UserMomentVideoRoutes.userVideoRecommend, cursorTime, cursorId)
        // The UserVideoVO::recommendAt property reference is passed as the per-video selector for
        // the cursor-based conversion.
        return page.toFeedModelPageByCursor(UserVideoVO::recommendAt)
    }
}
