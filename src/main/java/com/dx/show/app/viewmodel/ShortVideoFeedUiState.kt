/*
 * Immutable snapshot of a short-video feed with its items, refresh and paging flags, and error
 * text.
 */
package com.dx.show.app.viewmodel

import app.model.HomeFeedItem

data class ShortVideoFeedUiState(
    val items: List<HomeFeedItem> = emptyList(),
    val isRefreshing: Boolean = false,
    val isLoadingMore: Boolean = false,
    val hasMore: Boolean = true,
    val nextCursorTime: String? = null,
    val nextCursorId: Long? = null,
    val nextCursor: String? = null,
    val lastRefreshTime: Long = 0L,
    val hasLoaded: Boolean = false,
    val errorMessage: String? = null
)
