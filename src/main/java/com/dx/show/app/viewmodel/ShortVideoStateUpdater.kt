/*
 * A function object that sets a PostItem's liked flag to the value fixed at construction.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.core.util.setLiked
import app.model.PostItem

internal class ShortVideoStateUpdater(
    private val liked: Boolean
) : (PostItem) -> PostItem {

    override fun invoke(item: PostItem): PostItem {
        return item.setLiked(liked)
    }
}
