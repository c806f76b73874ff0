/*
 * Immutable snapshot of an order list screen, holding region and status filters, loaded orders,
 * refresh and paging flags, total count and error.
 */
package com.dx.show.app.viewmodel

data class LifeFlightOrderListUiState(
    val selectedRegion: Region = Region.MAINLAND,
    val selectedStatusTab: TabType = TabType.ALL,
    val orders: List<LifeFlightOrderListItem> = emptyList(),
    val isRefreshing: Boolean = false,
    val isLoadingMore: Boolean = false,
    val hasLoaded: Boolean = false,
    val hasMore: Boolean = true,
    val currentPage: Int = 0,
    val total: Long = 0L,
    val errorMessage: String? = null,
    val lastRefreshTime: Long = 0L
) {
    /**
     * The page to request next, never below 1: currentPage 0 gives 1, and 3 gives 4.
     */
    val nextPage: Int
        get() = (currentPage + 1).coerceAtLeast(1)
}
