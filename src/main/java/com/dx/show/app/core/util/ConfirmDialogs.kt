/*
 * Shows a modal confirm dialog over an activity and returns it, or returns null when the activity
 * is finishing or destroyed. The window is transparent and dimmed and is 82% of the screen width.
 * Button clicks, back press, an outside tap and any other dismissal all check one shared flag, so
 * at most one of onConfirm or onCancel runs for each dialog.
 */
package com.dx.show.app.core.util

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.WindowManager
import com.dx.show.databinding.DialogAppConfirmBinding
import kotlin.jvm.internal.Ref

object ConfirmDialogs {
    fun showConfirmDialog(
        activity: Activity,
        message: CharSequence,
        cancelText: CharSequence,
        confirmText: CharSequence,
        onConfirm: () -> Unit,
        onCancel: () -> Unit = NoOpAction,
        cancelable: Boolean = true
    ): Dialog? {
        if (activity.isFinishing || activity.isDestroyed) {
            return null
        }

        val binding = DialogAppConfirmBinding.inflate(LayoutInflater.from(activity))
        val dialog = Dialog(activity).apply {
            setCancelable(cancelable)
            setCanceledOnTouchOutside(cancelable)
            setContentView(binding.root)
        }

        // Ensures only one of the confirm/cancel callbacks runs.
        val dismissedByUser = Ref.BooleanRef()
        binding.titleText.text = message
        binding.confirmText.text = cancelText
        binding.cancelText.text = confirmText
        binding.cancelText.setOnClickListener {
            confirmOnce(dismissedByUser, dialog, onConfirm)
        }
        binding.confirmText.setOnClickListener {
            cancelOnce(dismissedByUser, dialog, onCancel)
        }
        // Back press or an outside tap cancels first, so the dismiss that follows finds the flag
        // already set.
        dialog.setOnCancelListener {
            cancelOnce(dismissedByUser, dialog, onCancel)
        }
        // Handles a dismissal that bypasses both buttons and the cancel path, such as a dismiss()
        // call from elsewhere, and reports it as a cancel.
        dialog.setOnDismissListener {
            if (!dismissedByUser.element) {
                dismissedByUser.element = true
                onCancel()
            }
        }
        dialog.show()
        dialog.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // A display 1080 px wide gives a dialog 885 px wide, since 885.6 is truncated.
            setLayout((activity.resources.displayMetrics.widthPixels * 0.82f).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
            setDimAmount(0.45f)
        }
        return dialog
    }

    private inline fun confirmOnce(dismissedByUser: Ref.BooleanRef, dialog: Dialog, onConfirm: () -> Unit) {
        if (dismissedByUser.element) {
            return
        }
        dismissedByUser.element = true
        // The flag is set before the dismiss, so the dismiss listener does not also call onCancel.
        dialog.dismiss()
        onConfirm()
    }

    private inline fun cancelOnce(dismissedByUser: Ref.BooleanRef, dialog: Dialog, onCancel: () -> Unit) {
        if (dismissedByUser.element) {
            return
        }
        dismissedByUser.element = true
        dialog.dismiss()
        onCancel()
    }

    private object NoOpAction : () -> Unit {
        override fun invoke() = Unit
    }
}
