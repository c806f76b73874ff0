/*
 * Lets a comment row request removal: the row passes its whole item, but only the id goes on to
 * the fragment's view model.
 */
package com.dx.show.ui.fragments

import app.model.SocialDetailCommentItem

class DeleteCommentAction(
    private val fragment: SocialDetailFragment,
) : (SocialDetailCommentItem) -> Unit {
    /**
     * Deletes by comment id through the view model.
     */
    private fun deleteComment(item: SocialDetailCommentItem) {
        fragment.viewModel.deleteComment(item.id)
    }

    override fun invoke(item: SocialDetailCommentItem) {
        deleteComment(item)
    }
}
