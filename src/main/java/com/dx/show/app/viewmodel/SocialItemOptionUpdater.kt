/*
 * Function object that returns the given moment feed item with its liked flag set to the value
 * fixed at construction.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.core.util.setLiked
import com.dx.show.app.model.MomentFeedItem

private class SocialItemOptionUpdater(
    private val liked: Boolean
) : (MomentFeedItem) -> MomentFeedItem {
    override fun invoke(item: MomentFeedItem): MomentFeedItem {
        return item.setLiked(liked)
    }
}
