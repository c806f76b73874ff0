/*
 * Immutable state for a paged list of items of type T, with loading, paging and error flags.
 */
package com.dx.show.app.viewmodel

/**
 * Its defaults describe an empty list before its first load.
 */
data class InteractionListUiState<T>(
    val items: List<T> = emptyList(),
    val isMarkingAllRead: Boolean = false,
    val isRefreshing: Boolean = false,
    val isLoadingMore: Boolean = false,
    val hasMore: Boolean = true,
    val nextCursorTime: String? = null,
    val nextCursorId: String? = null,
    val hasLoaded: Boolean = false,
    val errorMessage: String? = null,
    val lastRefreshTime: Long = 0L
)
