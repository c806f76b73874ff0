package com.dx.show.app.viewmodel

import com.dx.show.app.core.util.setLiked
import com.dx.show.app.model.MomentFeedItem

/**
 * Mapping function that sets every MomentFeedItem's liked flag to one fixed value.
 */
internal class SocialItemStateUpdater(
    private val liked: Boolean
) : (MomentFeedItem) -> MomentFeedItem {

    override fun invoke(item: MomentFeedItem): MomentFeedItem {
        return item.setLiked(liked)
    }
}
