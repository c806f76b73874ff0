package com.dx.show.ui.fragments

import com.dx.show.app.viewmodel.SocialDetailViewModel
import app.model.SocialDetailCommentItem

class CommentLikeAction(
    private val fragment: SocialDetailFragment,
) : (SocialDetailCommentItem, Int) -> Unit {
    /**
     * The view model is cast to SocialDetailViewModel; any other type throws ClassCastException.
     */
    private fun likeComment(item: SocialDetailCommentItem, index: Int) {
        (fragment.viewModel as SocialDetailViewModel).likeComment(item.id)
    }

    override fun invoke(item: SocialDetailCommentItem, index: Int) {
        likeComment(item, index)
    }
}
