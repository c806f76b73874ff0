/*
 * Holds the like-users list state: the loaded items, the refresh and load-more flags, the
 * time-and-id cursor for the next page, and load and error status.
 */
package com.dx.show.app.viewmodel

import app.model.FeedLikeUserItem

data class SocialLikeUsersUiState(
    val items: List<FeedLikeUserItem> = emptyList(),
    val isRefreshing: Boolean = false,
    val isLoadingMore: Boolean = false,
    val hasMore: Boolean = true,
    val nextCursorTime: String? = null,
    val nextCursorId: Long? = null,
    val hasLoaded: Boolean = false,
    val errorMessage: String? = null,
    val lastRefreshTime: Long = 0L,
)
