/*
 * Paged short drama list state: items, a hasMore flag, a nullable time-and-id cursor pair and the
 * last refresh time.
 */
package com.dx.show.app.viewmodel

import app.model.ShortDramaItem

data class ShortDramaPageState(
    val items: List<ShortDramaItem> = emptyList(),
    val hasLoaded: Boolean = false,
    val hasMore: Boolean = false,
    val nextCursorTime: String? = null,
    val nextCursorId: Long? = null,
    val lastRefreshTime: Long = 0
)
