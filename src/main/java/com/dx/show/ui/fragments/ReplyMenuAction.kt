/*
 * Menu trigger for reply rows: when invoked, it passes the reply, its position and the anchor view
 * straight through to the fragment's showReplyMenu.
 */
package com.dx.show.ui.fragments

import android.view.View
import app.model.SocialDetailReplyItem

class ReplyMenuAction(
    private val fragment: SocialDetailFragment,
) : (SocialDetailReplyItem, Int, View) -> Unit {
    private fun showReplyMenu(item: SocialDetailReplyItem, index: Int, anchor: View) {
        fragment.showReplyMenu(item, index, anchor)
    }

    override fun invoke(item: SocialDetailReplyItem, index: Int, anchor: View) {
        showReplyMenu(item, index, anchor)
    }
}
