package com.dx.show.app.viewmodel

import com.dx.show.app.model.FeedModels

/**
 * Here a missing error is null, and lastRefreshTime starts at zero.
 */
data class MineVisitorsUiState(
    val items: List<FeedModels.MineVisitorItem> = emptyList(),
    val isRefreshing: Boolean = false,
    val hasLoaded: Boolean = false,
    val lastRefreshTime: Long = 0L,
    val errorMessage: String? = null
)
