/*
 * Shows a non-cancellable update prompt filled from an AppUpdateInfo, and opens the app's store
 * page when the user picks update. showUpdateDialog inflates the layout, sets the version and
 * content text, and wires the buttons. The dismiss button runs the ignore-version callback only
 * while the checkbox is ticked. openAppStore sends a view intent with a market link for this
 * package. When no activity handles that intent, or the launch is refused, it logs the error and
 * shows a toast instead of throwing.
 */
package com.dx.show.app.core.util

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.WindowManager
import com.dx.show.app.data.model.ToastType
import com.dx.show.databinding.DialogAppUpdateBinding
import app.logging.CrashLogger
import app.resources.ResourceIds
import app.toast.ToastHelper

object AppUpdateDialog {

    fun showUpdateDialog(
        activity: Activity,
        updateInfo: AppUpdateInfo,
        onIgnoreVersion: () -> Unit
    ): Dialog? {
        // No dialog is built for a finishing or destroyed activity, so callers must handle a null
        // result.
        if (activity.isFinishing || activity.isDestroyed) return null

        val binding = DialogAppUpdateBinding.inflate(LayoutInflater.from(activity))
        return Dialog(activity).apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            setContentView(binding.root)
            binding.fourthText.text = activity.getString(ResourceIds.appUpdateVersionFormat, updateInfo.version)
            // Blank update content falls back to the default resource text.
            binding.secondText.text = updateInfo.content.ifBlank { activity.getString(ResourceIds.appUpdateDefaultContent) }
            binding.secondText.movementMethod = ScrollingMovementMethod.getInstance()
            // Tapping anywhere in the content area toggles the checkbox, not just the box itself.
            binding.contentLayout.setOnClickListener {
                binding.checkBox.isChecked = !binding.checkBox.isChecked
            }
            binding.firstText.setOnClickListener {
                // The ignore callback runs before dismissal and only when the box is checked.
                if (binding.checkBox.isChecked) onIgnoreVersion()
                dismiss()
            }
            binding.thirdText.setOnClickListener {
                dismiss()
                openAppStore(activity)
            }
            show()
            // Window size and dim are applied after show(). Width is 86% of the screen, for
            // example 1080 px gives 928.
            window?.run {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setLayout((activity.resources.displayMetrics.widthPixels * 0.86f).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
                setDimAmount(0.55f)
            }
        }
    }

    private fun openAppStore(activity: Activity) {
        val uri = Uri.parse("market://details?id=${activity.packageName}")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            CrashLogger.warn("AppUpdateDialog", "no activity can handle app update page", e)
            ToastHelper.showToast(activity.getString(ResourceIds.openStoreFailed), ToastType.Confirmation)
        } catch (e: SecurityException) {
            CrashLogger.warn("AppUpdateDialog", "opening app update page was denied", e)
            ToastHelper.showToast(activity.getString(ResourceIds.openStoreFailed), ToastType.Confirmation)
        }
    }
}
