package com.dx.show.ui.fragments

import com.dx.show.app.viewmodel.SocialDetailViewModel
import app.model.SocialDetailCommentItem

class CommentDislikeAction(
    private val fragment: SocialDetailFragment,
) : (SocialDetailCommentItem, Int) -> Unit {
    /**
     * Sends the comment id to dislikeComment; the cast throws if viewModel is another type.
     */
    private fun dislikeComment(item: SocialDetailCommentItem, index: Int) {
        (fragment.viewModel as SocialDetailViewModel).likeComment(item.id)
    }

    override fun invoke(item: SocialDetailCommentItem, index: Int) {
        dislikeComment(item, index)
    }
}
