package com.dx.show.ui.fragments

import com.dx.show.app.viewmodel.SocialDetailViewModel
import app.model.SocialDetailCommentItem

class DeleteCommentAction(
    private val fragment: SocialDetailFragment,
) : (SocialDetailCommentItem) -> Unit {
    /**
     * Deletes by comment id through the view model, which must be a SocialDetailViewModel.
     */
    private fun deleteComment(item: SocialDetailCommentItem) {
        (fragment.viewModel as SocialDetailViewModel).deleteComment(item.id)
    }

    override fun invoke(item: SocialDetailCommentItem) {
        deleteComment(item)
    }
}
