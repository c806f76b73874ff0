/*
 * Immutable snapshot of a short-drama list plus refresh, paging, load and error flags; hasMore
 * defaults to true.
 */
package com.dx.show.app.viewmodel

import app.model.ShortDramaItem

data class MineCollectionsShortDramaUiState(
    val items: List<ShortDramaItem> = emptyList(),
    val isRefreshing: Boolean = false,
    val isLoadingMore: Boolean = false,
    val hasLoaded: Boolean = false,
    val hasMore: Boolean = true,
    val lastRefreshTime: Long = 0L,
    val errorMessage: String? = null
)
