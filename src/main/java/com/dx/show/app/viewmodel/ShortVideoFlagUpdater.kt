/*
 * A function object that sets a PostItem's collected flag to the value fixed at construction.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.core.util.setCollected
import app.model.PostItem

internal class ShortVideoFlagUpdater(
    private val collected: Boolean
) : (PostItem) -> PostItem {

    override fun invoke(item: PostItem): PostItem {
        return item.setCollected(collected)
    }
}
