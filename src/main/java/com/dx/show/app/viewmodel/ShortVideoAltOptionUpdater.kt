/*
 * Function object that returns the given post item with its collected flag set to the value fixed
 * at construction.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.core.util.setCollected
import app.model.PostItem

private class ShortVideoAltOptionUpdater(
    private val collected: Boolean
) : (PostItem) -> PostItem {
    override fun invoke(item: PostItem): PostItem {
        return item.setCollected(collected)
    }
}
