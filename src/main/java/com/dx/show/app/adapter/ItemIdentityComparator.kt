/*
 * Reports two PanelItem values as equal only when both refer to the same object, regardless of
 * equals.
 */
package com.dx.show.app.adapter

object ItemIdentityComparator : (FeedCommentPanelPagerAdapter.PanelItem, FeedCommentPanelPagerAdapter.PanelItem) -> Boolean {
    override fun invoke(oldItem: FeedCommentPanelPagerAdapter.PanelItem, newItem: FeedCommentPanelPagerAdapter.PanelItem) = oldItem === newItem
}
