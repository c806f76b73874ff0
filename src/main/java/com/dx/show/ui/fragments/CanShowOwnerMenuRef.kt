/*
 * Wraps FeedDetailFragment.canShowOwnerMenu as a function value that answers per feed item.
 */
package com.dx.show.ui.fragments

import com.dx.show.app.model.FeedVideoItem

class CanShowOwnerMenuRef(private val receiver: FeedDetailFragment) : (FeedVideoItem) -> Boolean {
    override fun invoke(item: FeedVideoItem): Boolean = receiver.canShowOwnerMenu(item)
}
