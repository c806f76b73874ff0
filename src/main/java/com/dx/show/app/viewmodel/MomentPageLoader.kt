/*
 * Converts a cursor page of user moments into a page of moment feed items, passing the default
 * cursor time to the conversion.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.core.util.defaultCursorTime
import com.dx.show.app.core.util.toMomentFeedPage
import com.dx.show.app.data.model.entities.CursorPageVO
import com.dx.show.app.data.model.entities.UserMomentVO
import com.dx.show.app.model.MomentFeedItem

private suspend fun loadMomentPage(
    page: CursorPageVO<UserMomentVO>
): CursorPageVO<MomentFeedItem> {
    // The default cursor time is read again on every call, so each load gets its own value.
    return page.toMomentFeedPage(defaultCursorTime())
}
