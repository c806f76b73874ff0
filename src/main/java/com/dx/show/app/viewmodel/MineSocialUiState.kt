/*
 * Paged moment feed state; the next page is addressed by a cursor pair of a time string and an id,
 * and both are null by default.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.model.MomentFeedItem

data class MineSocialUiState(
    val items: List<MomentFeedItem> = emptyList(),
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val hasLoaded: Boolean = false,
    val hasMore: Boolean = true,
    val nextCursorTime: String? = null,
    val nextCursorId: Long? = null,
    val lastRefreshTime: Long = 0L,
    val errorMessage: String? = null
)
