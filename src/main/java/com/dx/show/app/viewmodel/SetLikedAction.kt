package com.dx.show.app.viewmodel

import app.model.HomeFeedItem

/**
 * Applies the liked flag for [item] to the feed state.
 */
class SetLikedAction(
    private val item: HomeFeedItem,
    private val liked: Boolean,
) : suspend (ShortVideoFeedUiState) -> ShortVideoFeedUiState {
    override suspend operator fun invoke(state: ShortVideoFeedUiState): ShortVideoFeedUiState {
        // Only item.id is read here; the rest of item is not used.
        return state.setLikedAsync(item.id, liked)
    }
}
