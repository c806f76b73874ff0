/*
 * Callback that takes a view-user item and forwards it to the fragment's
 * invokeOpenBrowseUserProfile.
 */
package com.dx.show.ui.fragments

import app.model.FeedViewUserItem

class OpenViewUserProfileReference(
    private val receiver: FeedCommentFragment
) : (FeedViewUserItem) -> Unit {
    override fun invoke(item: FeedViewUserItem) { receiver.invokeOpenBrowseUserProfile(item) }
}
