package com.dx.show.app.viewmodel

import com.dx.show.app.core.util.setCollected
import com.dx.show.app.model.SocialPostItem2

/**
 * Sets collected to the flag fixed at construction, for any item.
 */
private class SocialItemAltOptionUpdater(
    private val collected: Boolean
) : (SocialPostItem2) -> SocialPostItem2 {
    override fun invoke(item: SocialPostItem2): SocialPostItem2 {
        return item.setCollected(collected)
    }
}
