package com.dx.show.app.viewmodel

import app.model.HomeFeedItem

/**
 * Replaces a feed item in the current state.
 */
class ReplaceItemAction(
    private val item: HomeFeedItem,
) : suspend (ShortVideoFeedUiState) -> ShortVideoFeedUiState {
    override suspend operator fun invoke(state: ShortVideoFeedUiState): ShortVideoFeedUiState {
        // item is fixed at construction; each call applies it to the state passed in.
        return state.replaceItemAsync(item)
    }
}
