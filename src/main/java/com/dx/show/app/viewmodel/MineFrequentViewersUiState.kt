/*
 * Immutable state for the frequent viewers list, holding items, refresh progress, load completion,
 * last refresh time and error text.
 */
package com.dx.show.app.viewmodel

import app.model.FrequentViewerItem

data class MineFrequentViewersUiState(
    val items: List<FrequentViewerItem> = emptyList(),
    val isRefreshing: Boolean = false,
    val hasLoaded: Boolean = false,
    val lastRefreshTime: Long = 0L,
    val errorMessage: String? = null
)
