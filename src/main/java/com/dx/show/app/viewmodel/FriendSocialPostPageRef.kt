package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.entities.CursorPageVO
import com.dx.show.app.data.repository.SocialPostPageLoader
import com.dx.show.app.model.SocialPostItem

// Loads one page of friends' posts, starting after the given cursor.
class FriendSocialPostPageRef : suspend (String?, Long?) -> CursorPageVO<SocialPostItem> {
    /**
     * Null cursors ask for the first page, which is what LoadPostsJob passes on refresh.
     */
    override suspend operator fun invoke(cursorTime: String?, cursorId: Long?): CursorPageVO<SocialPostItem> =
        SocialPostPageLoader(cursorTime, cursorId)()
}
