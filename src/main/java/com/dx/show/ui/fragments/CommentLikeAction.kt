/*
 * Function object for comment rows: when invoked, it passes the tapped comment's id to the
 * fragment view model's likeComment, and the position is not forwarded.
 */
package com.dx.show.ui.fragments

import app.model.SocialDetailCommentItem

class CommentLikeAction(
    private val fragment: SocialDetailFragment,
) : (SocialDetailCommentItem, Int) -> Unit {
    private fun likeComment(item: SocialDetailCommentItem, index: Int) {
        fragment.viewModel.likeComment(item.id)
    }

    override fun invoke(item: SocialDetailCommentItem, index: Int) {
        likeComment(item, index)
    }
}
