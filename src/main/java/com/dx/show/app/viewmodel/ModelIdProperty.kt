/*
 * Supplies a feed item's postId as its key when merging lists by id.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.model.MomentFeedItem

object ModelIdProperty : (MomentFeedItem) -> String {
    override fun invoke(model: MomentFeedItem): String = model.postId
}
