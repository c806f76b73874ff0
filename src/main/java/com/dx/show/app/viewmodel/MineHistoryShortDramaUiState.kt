/*
 * Holds paged feed list state: items, refresh and load-more flags, load and more-pages markers,
 * last refresh time and error text.
 */
package com.dx.show.app.viewmodel

import app.model.FeedItem

/**
 * Defaults give a fresh, unloaded state: no items, hasMore true so paging can begin, and
 * lastRefreshTime 0.
 */
data class MineHistoryShortDramaUiState(
    val items: List<FeedItem> = emptyList(),
    val isRefreshing: Boolean = false,
    val isLoadingMore: Boolean = false,
    val hasLoaded: Boolean = false,
    val hasMore: Boolean = true,
    val lastRefreshTime: Long = 0L,
    val errorMessage: String? = null
)
