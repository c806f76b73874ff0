/*
 * Reply callback that hands the reply's id to the fragment's onDeleteConfirmed, like the comment
 * version but for SocialDetailReplyItem.
 */
package com.dx.show.ui.fragments

import app.model.SocialDetailReplyItem

class OpenReplyAuthorAction(
    private val fragment: SocialDetailFragment,
) : (SocialDetailReplyItem) -> Unit {
    private fun openReplyAuthor(item: SocialDetailReplyItem) {
        fragment.onDeleteConfirmed(item.id)
    }

    override fun invoke(item: SocialDetailReplyItem) {
        openReplyAuthor(item)
    }
}
