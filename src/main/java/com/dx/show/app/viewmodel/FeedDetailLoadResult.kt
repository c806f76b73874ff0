/*
 * One page of loaded feed detail: item ids, the items, and the cursor for the next page.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.model.FeedVideoItem
import kotlin.collections.emptyList

data class FeedDetailLoadResult(
    val ids: List<String> = emptyList(),
    val items: List<FeedVideoItem> = emptyList(),
    val hasMore: Boolean = false,
    val nextCursorTime: String? = null,
    val nextCursorId: Long? = null
)
