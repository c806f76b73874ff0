/*
 * Adapts FeedDetailFragment.showOwnerActionMenu into a function value taking the feed item and the
 * view used as the menu anchor.
 */
package com.dx.show.ui.fragments

import android.view.View
import com.dx.show.app.model.FeedVideoItem

class OwnerActionMenuRef(private val receiver: FeedDetailFragment) : (FeedVideoItem, View) -> Unit {
    fun dispatchOwnerActionMenu(item: FeedVideoItem, anchor: View) {
        receiver.showOwnerActionMenu(item, anchor)
    }

    override fun invoke(item: FeedVideoItem, anchor: View) {
        dispatchOwnerActionMenu(item, anchor)
    }
}
