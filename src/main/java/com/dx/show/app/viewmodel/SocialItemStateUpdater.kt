package com.dx.show.app.viewmodel

import com.dx.show.app.core.util.setLiked
import com.dx.show.app.model.SocialPostItem2

/**
 * Mapping function that sets every SocialPostItem2's liked flag to one fixed value.
 */
internal class SocialItemStateUpdater(
    private val liked: Boolean
) : (SocialPostItem2) -> SocialPostItem2 {

    override fun invoke(item: SocialPostItem2): SocialPostItem2 {
        return item.setLiked(liked)
    }
}
