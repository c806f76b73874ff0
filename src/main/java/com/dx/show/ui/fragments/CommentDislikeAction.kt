/*
 * Wraps the fragment as a function object that a comment row can call with its item and list
 * position; only the item's id reaches the fragment's view model.
 */
package com.dx.show.ui.fragments

import app.model.SocialDetailCommentItem

class CommentDislikeAction(
    private val fragment: SocialDetailFragment,
) : (SocialDetailCommentItem, Int) -> Unit {
    /**
     * Sends the comment id to dislikeComment.
     */
    private fun dislikeComment(item: SocialDetailCommentItem, index: Int) {
        fragment.viewModel.likeComment(item.id)
    }

    override fun invoke(item: SocialDetailCommentItem, index: Int) {
        dislikeComment(item, index)
    }
}
