/*
 * Holds visitor-list screen state. By default the list is empty, nothing is refreshing,
 * lastRefreshTime is 0 and errorMessage is null.
 */
package com.dx.show.app.viewmodel

import app.model.MineVisitorItem

data class MineVisitorsUiState(
    val items: List<MineVisitorItem> = emptyList(),
    val isRefreshing: Boolean = false,
    val hasLoaded: Boolean = false,
    val lastRefreshTime: Long = 0L,
    val errorMessage: String? = null
)
