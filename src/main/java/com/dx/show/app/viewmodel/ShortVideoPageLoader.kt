/*
 * Converts a cursor page of user videos into a page of post items, passing the default cursor time
 * as the current time.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.core.util.defaultCursorTime
import com.dx.show.app.core.util.toPostPage
import com.dx.show.app.data.model.entities.CursorPageVO
import com.dx.show.app.data.model.entities.UserVideoVO
import app.model.PostItem

private suspend fun loadShortVideoPage(
    page: CursorPageVO<UserVideoVO>
): CursorPageVO<PostItem> {
    return page.toPostPage(currentTime = defaultCursorTime())
}
