/*
 * Dialog button listener that closes the dialog, then asks the fragment's view model to delete the
 * moment with the postId fixed at construction.
 */
package com.dx.show.ui.fragments

import android.app.Dialog
import android.view.View

class DismissAndSubmitClickListener(
    private val dialog: Dialog,
    private val fragment: SocialDetailFragment,
    private val postId: String,
) : View.OnClickListener {
    override fun onClick(p0: View?) {
        dialog.dismiss()
        fragment.viewModel.deleteMoment(postId)
    }
}
