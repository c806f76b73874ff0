/*
 * Immutable snapshot of a paged social-post list: items, refresh and load-more flags,
 * remaining-pages flag, last refresh time and optional error.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.model.SocialPostItem

data class MineCollectionsSocialUiState(
    val items: List<SocialPostItem> = emptyList(),
    val isRefreshing: Boolean = false,
    val isLoadingMore: Boolean = false,
    val hasLoaded: Boolean = false,
    val hasMore: Boolean = true,
    val lastRefreshTime: Long = 0L,
    val errorMessage: String? = null
)
