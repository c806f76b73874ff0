/*
 * Loads one page of moments from the userMomentFriends route for the optional time and id cursor,
 * then converts it into a page of social post items.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.core.util.toSocialPostPage
import com.dx.show.app.data.model.entities.CursorPageVO
import com.dx.show.app.model.SocialPostItem
import app.network.UserMomentVideoRoutes

/**
 * [SocialPostPageLoader] 目的：加载社交动态page 数据。
 **/
internal class SocialPostPageLoader(
    private val cursorTime: String?,
    private val cursorId: Long?
) {
    suspend operator fun invoke(): CursorPageVO<SocialPostItem> {
        val page = ContentRepository.loadMomentPageByRoute(UserMomentVideoRoutes.userMomentFriends, cursorTime, cursorId)
        return page.toSocialPostPage()
    }
}
