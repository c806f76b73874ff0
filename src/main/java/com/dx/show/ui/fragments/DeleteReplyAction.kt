/*
 * Counterpart of the comment delete callback for replies: the reply's id goes to the same
 * deleteComment view-model call used for comments.
 */
package com.dx.show.ui.fragments

import app.model.SocialDetailReplyItem

class DeleteReplyAction(
    private val fragment: SocialDetailFragment,
) : (SocialDetailReplyItem) -> Unit {
    private fun deleteReply(item: SocialDetailReplyItem) {
        fragment.viewModel.deleteComment(item.id)
    }

    override fun invoke(item: SocialDetailReplyItem) {
        deleteReply(item)
    }
}
