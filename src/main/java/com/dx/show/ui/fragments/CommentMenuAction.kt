/*
 * Function object that a comment row can call with the item, its position and the tapped view. It
 * forwards all three unchanged to the fragment's showCommentMenu, so the fragment gets the view to
 * anchor the menu on.
 */
package com.dx.show.ui.fragments

import android.view.View
import app.model.SocialDetailCommentItem

class CommentMenuAction(
    private val fragment: SocialDetailFragment,
) : (SocialDetailCommentItem, Int, View) -> Unit {
    private fun showCommentMenu(item: SocialDetailCommentItem, index: Int, anchor: View) {
        fragment.showCommentMenu(item, index, anchor)
    }

    override fun invoke(item: SocialDetailCommentItem, index: Int, anchor: View) {
        showCommentMenu(item, index, anchor)
    }
}
