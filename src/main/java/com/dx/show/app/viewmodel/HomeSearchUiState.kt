/*
 * Immutable search screen state that keeps video and user results apart, each with its own page
 * counter and has-more flag.
 */
package com.dx.show.app.viewmodel

import app.model.HomeFeedItem
import app.model.HomeSearchUserItem

/**
 * Defaults describe the screen before any search: empty keyword, VIDEO tab selected, nothing
 * loading.
 */
data class HomeSearchUiState(
    val keyword: String = "",
    val hasSearched: Boolean = false,
    val selectedTab: SearchTab = SearchTab.VIDEO,
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val loadedTabs: Set<SearchTab> = emptySet(), // 已加载过的 Tab
    val videoResults: List<HomeFeedItem> = emptyList(),
    val userResults: List<HomeSearchUserItem> = emptyList(),
    val videoCurrent: Int = 0,
    val userCurrent: Int = 0,
    val videoHasMore: Boolean = false,
    val userHasMore: Boolean = false
)
