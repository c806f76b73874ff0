package com.dx.show.app.viewmodel

import com.dx.show.app.core.util.setLiked
import com.dx.show.app.model.SocialPostItem2

/**
 * Sets liked to the flag fixed at construction, for any item.
 */
private class SocialItemOptionUpdater(
    private val liked: Boolean
) : (SocialPostItem2) -> SocialPostItem2 {
    override fun invoke(item: SocialPostItem2): SocialPostItem2 {
        return item.setLiked(liked)
    }
}
