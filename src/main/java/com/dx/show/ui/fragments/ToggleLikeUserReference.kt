/*
 * Callback that passes a like-list item to the fragment's invokeToggleFollowUser.
 */
package com.dx.show.ui.fragments

import app.model.FeedLikeUserItem

class ToggleLikeUserReference(
    private val receiver: FeedCommentFragment
) : (FeedLikeUserItem) -> Unit {
    override fun invoke(item: FeedLikeUserItem) { receiver.invokeToggleFollowUser(item) }
}
