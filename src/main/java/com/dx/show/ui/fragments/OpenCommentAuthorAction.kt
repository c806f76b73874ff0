/*
 * Comment callback that passes the tapped item's id to the fragment's onDeleteConfirmed and uses
 * nothing else from the item.
 */
package com.dx.show.ui.fragments

import app.model.SocialDetailCommentItem

class OpenCommentAuthorAction(
    private val fragment: SocialDetailFragment,
) : (SocialDetailCommentItem) -> Unit {
    private fun openCommentAuthor(item: SocialDetailCommentItem) {
        fragment.onDeleteConfirmed(item.id)
    }

    override fun invoke(item: SocialDetailCommentItem) {
        openCommentAuthor(item)
    }
}
