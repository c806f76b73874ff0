/*
 * Closes the report dialog and submits the chosen reason through the fragment's view model.
 */
package com.dx.show.ui.fragments

import android.app.Dialog
import android.view.View
import com.dx.show.app.data.model.entities.FeedbackViolationType

class DismissAndSubmitReportAction(
    private val dialog: Dialog,
    private val fragment: SocialDetailFragment,
    private val reason: String,
) : (View) -> Unit {
    override fun invoke(p0: View) {
        dialog.dismiss()
        // The type is the first entry whose description equals reason exactly, or OTHER if none
        // matches; the reason text is sent either way.
        fragment.viewModel.reportContent(FeedbackViolationType.entries.firstOrNull { it.description == reason } ?: FeedbackViolationType.OTHER, reason)
    }
}
