/*
 * Loads one cursor page from the user moment list route and converts it into a page of
 * SocialPostItem.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.core.util.toSocialPostPage
import com.dx.show.app.data.model.entities.CursorPageVO
import com.dx.show.app.model.SocialPostItem
import kotlinx.coroutines.CoroutineScope
import app.network.UserMomentVideoRoutes

internal class SocialPostPageLambda(
    private val cursorTime: String,
    private val cursorId: Long?
) : suspend (CoroutineScope) -> CursorPageVO<SocialPostItem> {
    override suspend fun invoke(scope: CoroutineScope): CursorPageVO<SocialPostItem> {
        val page = ContentRepository.loadMomentPageByRoute(
            route = UserMomentVideoRoutes.userMomentList,
            cursorTime = cursorTime,
            cursorId = cursorId
        )
        // The conversion runs only after the load returns. The scope argument plays no part in
        // either step.
        return page.toSocialPostPage()
    }
}
