/*
 * Function object that returns the given moment feed item with its collected flag set to the value
 * fixed at construction.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.core.util.setCollected
import com.dx.show.app.model.MomentFeedItem

private class SocialItemAltOptionUpdater(
    private val collected: Boolean
) : (MomentFeedItem) -> MomentFeedItem {
    override fun invoke(item: MomentFeedItem): MomentFeedItem {
        return item.setCollected(collected)
    }
}
