/*
 * Removes drama-feed items from a page's records and keeps the rest in order, while copy carries
 * the page's other fields over unchanged.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.entities.CursorPageVO
import app.model.HomeFeedItem

internal fun dropHiddenRecords(page: CursorPageVO<HomeFeedItem>): CursorPageVO<HomeFeedItem> {
    val filtered = page.records.filter { item ->
        when {
            // isDramaFeed alone decides, so an empty page stays empty.
            item.isDramaFeed -> false
            else -> true
        }
    }
    return page.copy(records = filtered)
}
