/*
 * Function object that returns the given post item with its liked flag set to the value fixed at
 * construction.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.core.util.setLiked
import app.model.PostItem

private class ShortVideoOptionUpdater(
    private val liked: Boolean
) : (PostItem) -> PostItem {
    override fun invoke(item: PostItem): PostItem {
        return item.setLiked(liked)
    }
}
