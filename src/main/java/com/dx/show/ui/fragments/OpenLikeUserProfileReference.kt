/*
 * Callback that takes a like-list item and forwards it to the fragment's
 * invokeOpenLikeUserProfile.
 */
package com.dx.show.ui.fragments

import app.model.FeedLikeUserItem

class OpenLikeUserProfileReference(
    private val receiver: FeedCommentFragment
) : (FeedLikeUserItem) -> Unit {
    override fun invoke(item: FeedLikeUserItem) { receiver.invokeOpenLikeUserProfile(item) }
}
