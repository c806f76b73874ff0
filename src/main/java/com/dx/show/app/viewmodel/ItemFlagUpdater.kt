/*
 * Behaves like the collect updater: returns the item with its collected flag set to the
 * constructor's value.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.core.util.setCollected
import com.dx.show.app.model.FeedVideoItem

private class ItemFlagUpdater(private val isFavorite: Boolean) : (FeedVideoItem) -> FeedVideoItem {
    override fun invoke(item: FeedVideoItem): FeedVideoItem =
        item.setCollected(isFavorite)
}
