/*
 * Immutable state for a paged post list, tracking refresh, load-more, loaded and more-available
 * flags, with an optional error message.
 */
package com.dx.show.app.viewmodel

import feed.PostFeedItem

data class MineHistorySocialUiState(
    val items: List<PostFeedItem> = emptyList(),
    val isRefreshing: Boolean = false,
    val isLoadingMore: Boolean = false,
    val hasLoaded: Boolean = false,
    val hasMore: Boolean = true,
    val lastRefreshTime: Long = 0L,
    val errorMessage: String? = null
)
