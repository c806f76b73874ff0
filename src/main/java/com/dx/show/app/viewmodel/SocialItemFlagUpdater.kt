package com.dx.show.app.viewmodel

import com.dx.show.app.core.util.setCollected
import com.dx.show.app.model.SocialPostItem2

/**
 * Mapping function that sets every SocialPostItem2's collected flag to one fixed value.
 */
internal class SocialItemFlagUpdater(
    private val collected: Boolean
) : (SocialPostItem2) -> SocialPostItem2 {

    override fun invoke(item: SocialPostItem2): SocialPostItem2 {
        return item.setCollected(collected)
    }
}
