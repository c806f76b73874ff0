/*
 * Holds feed detail screen state: load, paging and delete flags, video ids with their loaded
 * items, a version number per key, the start index, a time-and-id paging cursor, and an error
 * message.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.model.FeedVideoItem

data class FeedDetailUiState(
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val isDeleting: Boolean = false,
    val videoIds: List<String> = emptyList(),
    val items: List<FeedVideoItem> = emptyList(),
    val detailVersions: Map<String, Int> = emptyMap(),
    val initialIndex: Int = 0,
    val hasMore: Boolean = false,
    val nextCursorTime: String? = null,
    val nextCursorId: Long? = null,
    val hasLoaded: Boolean = false,
    val errorMessage: String? = null,
)
