/*
 * Function object that sets a feed item's collected flag to the value fixed at construction.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.core.util.setCollected
import com.dx.show.app.model.FeedVideoItem

private class CollectItemUpdater(private val isFavorite: Boolean) : (FeedVideoItem) -> FeedVideoItem {
    override fun invoke(item: FeedVideoItem): FeedVideoItem =
        item.setCollected(isFavorite)
}
