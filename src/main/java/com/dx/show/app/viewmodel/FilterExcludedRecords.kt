/*
 * Merges a fetched page into the state through mergePage, then drops items whose id is in the
 * excluded set.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.entities.CursorPageVO
import app.model.HomeFeedItem

internal suspend fun ShortVideoFeedUiState.filterExcludedRecords(
    page: CursorPageVO<HomeFeedItem>,
    isRefresh: Boolean,
    excludedRecordsProvider: Set<String>
): ShortVideoFeedUiState {
    val excluded = excludedRecordsProvider
    val merged = mergePage(page, isRefresh)
    // An empty set skips filtering and returns the merged state as is.
    if (excluded.isEmpty()) return merged
    
    // Filters every merged item, including ones loaded before this page, not only the new records.
    val filteredItems = merged.items.filter { item -> 
        when {
            // Special and drama-feed items always stay; with excluded {"a"}, a plain item "a" goes
            // but a drama item "a" stays.
            item.isSpecialContent -> true
            item.isDramaFeed -> true
            else -> item.id !in excluded
        }
    }
    return merged.copy(items = filteredItems)
}
