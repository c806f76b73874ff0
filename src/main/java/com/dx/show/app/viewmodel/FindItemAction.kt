package com.dx.show.app.viewmodel

import kotlinx.coroutines.CoroutineScope
import app.model.HomeFeedItem

/**
 * Looks up a feed item by its id.
 *
 * Returns the instance held in the current state, or [item] itself when no item matches.
 */
class FindItemAction(
    private val model: BaseHomePlaybackFeedViewModel,
    private val item: HomeFeedItem,
) {
    suspend operator fun invoke(scope: CoroutineScope): HomeFeedItem {
        // Reads the current state snapshot; the scope argument is not used.
        val items = model.mutableState.value.items
        // Matching is by id only, and the first match wins if ids repeat.
        return (items.firstOrNull { it.id == item.id } ?: item)
    }
}
