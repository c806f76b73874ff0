package com.dx.show.app.viewmodel

import com.dx.show.app.core.util.setCollected
import com.dx.show.app.model.MomentFeedItem

/**
 * Mapping function that sets every MomentFeedItem's collected flag to one fixed value.
 */
internal class SocialItemFlagUpdater(
    private val collected: Boolean
) : (MomentFeedItem) -> MomentFeedItem {

    override fun invoke(item: MomentFeedItem): MomentFeedItem {
        return item.setCollected(collected)
    }
}
