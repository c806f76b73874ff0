/*
 * Shows a cancellable dialog of six report reasons; tapping one dismisses the dialog and passes
 * its ReportReason to onReasonSelected, while the cancel label only dismisses. At most one dialog
 * is kept: show dismisses any earlier one first, and the dismiss listener clears the field only
 * while it still points at that dialog.
 */
package com.dx.show.ui.widgets

import android.app.Dialog
import android.view.LayoutInflater
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.logging.setDebouncedClickListener
import com.dx.show.app.data.model.entities.FeedbackViolationType
import com.dx.show.databinding.DialogReportReasonsBinding
import com.dx.show.R
import app.toast.setDialogContent

class ReportReasonDialog(
    private val fragment: Fragment,
    private val onReasonSelected: (ReportReason) -> Unit
) {
    private var dialog: Dialog? = null

    /**
     * With no dialog showing, only the field is reset.
     */
    fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }

    fun show() {
        // A fragment without a context gets no dialog at all.
        val context = fragment.context ?: return
        dismiss()

        val binding = DialogReportReasonsBinding.inflate(LayoutInflater.from(context))
        val dialog = Dialog(context)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        val contentView = binding.root
        dialog.setDialogContent(contentView)

        val items = listOf<Pair<TextView, ReportReason>>(
            binding.reasonTwoView to ReportReason(
                FeedbackViolationType.FRAUD,
                R.string.report_reason_fraud
            ),
            binding.reasonSevenView to ReportReason(
                FeedbackViolationType.PORNOGRAPHY,
                R.string.report_reason_pornography
            ),
            binding.reasonThreeView to ReportReason(
                FeedbackViolationType.HARASSMENT,
                R.string.report_reason_harassment
            ),
            binding.reasonFiveView to ReportReason(
                FeedbackViolationType.IMPERSONATION,
                R.string.report_reason_impersonation
            ),
            binding.reasonFourView to ReportReason(
                FeedbackViolationType.ILLEGAL,
                R.string.report_reason_illegal
            ),
            binding.reasonSixView to ReportReason(
                FeedbackViolationType.OTHER,
                R.string.report_reason_other
            )
        )

        items.forEach { (view, reason) ->
            view.setDebouncedClickListener {
                // Dismissing first means a callback that calls show again finds this dialog
                // already closed.
                dialog.dismiss()
                onReasonSelected(reason)
            }
        }
        binding.tvCancel.setDebouncedClickListener {
            dialog.dismiss()
        }

        dialog.setOnDismissListener {
            // The identity check stops a late dismissal of a replaced dialog from clearing the
            // newer reference.
            if (this.dialog === dialog) this.dialog = null
        }
        this.dialog = dialog
        dialog.show()
    }
}
