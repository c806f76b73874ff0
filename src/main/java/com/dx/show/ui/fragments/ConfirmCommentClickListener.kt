/*
 * Confirm-button click: closes the dialog, then asks the fragment's view model to delete the given
 * comment.
 */
package com.dx.show.ui.fragments

import android.app.Dialog
import android.view.View

class ConfirmCommentClickListener(
    private val dialog: Dialog,
    private val fragment: FeedCommentFragment,
    private val comment: String
) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
        fragment.viewModel.deleteComment(comment)
    }
}
