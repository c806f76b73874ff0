/*
 * Immutable state for a paged list of feed blocks, carrying refresh, load-more and error flags
 * plus a nullable time-and-id cursor.
 */
package com.dx.show.app.viewmodel

import app.model.FeedBlock

/**
 * Defaults describe a not-yet-loaded list that assumes more items exist and has no cursor.
 */
data class MineHistoryShortVideoUiState(
    val items: List<FeedBlock> = emptyList(),
    val isRefreshing: Boolean = false,
    val isLoadingMore: Boolean = false,
    val hasLoaded: Boolean = false,
    val hasMore: Boolean = true,
    val nextCursorTime: String? = null,
    val nextCursorId: Long? = null,
    val lastRefreshTime: Long = 0L,
    val errorMessage: String? = null
)
