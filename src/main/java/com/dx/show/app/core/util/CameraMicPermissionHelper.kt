/*
 * Asks a fragment's user for camera and microphone permission through XXPermissions and calls
 * onGranted once both are held, reporting each step to onEvent. requestCameraAndMic checks the
 * host and goes straight to onGranted if both permissions are already granted; otherwise it shows
 * a rationale dialog whose continue action calls requestPermissions. The result callback either
 * grants or shows a settings dialog that can open this app's details screen. The private classes
 * are those callbacks, each carrying the fragment, denied message and event sink forward, and a
 * cancel at either dialog ends the flow with only an event.
 */
package com.dx.show.app.core.util

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.dx.show.app.data.model.ToastType
import app.toast.ToastHelper
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.hjq.permissions.permission.PermissionLists
import com.hjq.permissions.permission.base.IPermission
import app.resources.StringIds as AppStrings

object CameraMicPermissionHelper {

    fun requestCameraAndMic(
        fragment: androidx.fragment.app.Fragment,
        @StringRes rationaleMessageRes: Int = AppStrings.cameraMicPermissionRationale,
        @StringRes deniedMessageRes: Int = AppStrings.cameraMicPermissionDenied,
        onEvent: (PermissionEvent) -> Unit = {},
        onGranted: () -> Unit
    ) {
        val context = fragment.context
        // The context is checked before isAdded, so a fragment without a context reports
        // HOST_UNAVAILABLE rather than HOST_INACTIVE.
        if (context == null) {
            onEvent(PermissionEvent.HOST_UNAVAILABLE)
            return
        }
        if (!fragment.isAdded) {
            onEvent(PermissionEvent.HOST_INACTIVE)
            return
        }

        val permissions = listOf(PermissionLists.getCameraPermission(), PermissionLists.getRecordAudioPermission())
        // Both permissions must already be held; with only one granted, the flow still shows the
        // rationale and requests both.
        if (XXPermissions.isGrantedPermissions(context, permissions)) {
            onEvent(PermissionEvent.ALREADY_GRANTED)
            onGranted()
            return
        }

        // The event is sent before the dialog is shown, and no request is made until the user
        // continues.
        onEvent(PermissionEvent.RATIONALE_SHOWN)
        ConfirmDialogs2.showConfirmFromFragment(
            fragment = fragment,
            message = rationaleMessageRes,
            onContinue = RationaleContinueAction(onEvent, fragment, permissions, deniedMessageRes, onGranted),
            onCancel = RationaleCancelAction(onEvent)
        )
    }

    private fun requestPermissions(
        fragment: androidx.fragment.app.Fragment,
        permissions: List<IPermission>,
        @StringRes deniedMessageRes: Int,
        onEvent: (PermissionEvent) -> Unit,
        onGranted: () -> Unit
    ) {
        // Checked again because the user can tap continue after the fragment has been removed.
        if (!fragment.isAdded) {
            onEvent(PermissionEvent.HOST_INACTIVE)
            return
        }
        val request = XXPermissions.with(fragment)
        // Each permission is added to the same request builder before it is launched.
        permissions.forEach { request.permission(it) }
        onEvent(PermissionEvent.REQUEST_LAUNCHED)
        request.request(PermissionResultCallback(onEvent, onGranted, fragment, deniedMessageRes))
    }

    private fun showSettingsDialog(
        fragment: androidx.fragment.app.Fragment,
        @StringRes deniedMessageRes: Int,
        onEvent: (PermissionEvent) -> Unit
    ) {
        val context = fragment.context
        // No event is sent on this early return, so after DENIED the caller may get no further
        // event.
        if (context == null || !fragment.isAdded) return
        AlertDialog.Builder(context)
            .setMessage(context.getString(deniedMessageRes))
            .setPositiveButton(AppStrings.permissionGoToSettings, OpenSettingsClickListener(onEvent, fragment, context))
            .setNegativeButton(AppStrings.permissionCancel, SettingsCancelClickListener(onEvent))
            .setOnCancelListener(SettingsDismissListener(onEvent, context, deniedMessageRes))
            .show()
    }

    private class RationaleContinueAction(
        private val onEvent: (PermissionEvent) -> Unit,
        private val fragment: androidx.fragment.app.Fragment,
        private val permissions: List<IPermission>,
        @androidx.annotation.StringRes private val deniedMessageRes: Int,
        private val onGranted: () -> Unit
    ) : () -> Unit {
        override fun invoke() {
            onEvent(PermissionEvent.RATIONALE_CONTINUED)
            requestPermissions(fragment, permissions, deniedMessageRes, onEvent, onGranted)
        }
    }

    private class RationaleCancelAction(
        private val onEvent: (PermissionEvent) -> Unit
    ) : () -> Unit {
        override fun invoke() {
            onEvent(PermissionEvent.RATIONALE_CANCELLED)
        }
    }

    private class PermissionResultCallback(
        private val onEvent: (PermissionEvent) -> Unit,
        private val onGranted: () -> Unit,
        private val fragment: androidx.fragment.app.Fragment,
        @androidx.annotation.StringRes private val deniedMessageRes: Int
    ) : OnPermissionCallback {
        override fun onResult(grantedPermissions: MutableList<IPermission>, deniedPermissions: MutableList<IPermission>) {
            // Granted only when nothing was denied; if the camera is granted but the microphone is
            // denied, the result is DENIED and the settings dialog.
            if (deniedPermissions.isEmpty()) {
                onEvent(PermissionEvent.GRANTED)
                onGranted()
                return
            }
            onEvent(PermissionEvent.DENIED)
            showSettingsDialog(fragment, deniedMessageRes, onEvent)
        }
    }

    private class OpenSettingsClickListener(
        private val onEvent: (PermissionEvent) -> Unit,
        private val fragment: androidx.fragment.app.Fragment,
        private val context: Context
    ) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            onEvent(PermissionEvent.SETTINGS_OPENED)
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            // The package URI points the settings screen at this app's own details page.
            intent.data = Uri.parse("package:" + context.packageName)
            // Nothing here waits for a result, so permissions are not checked again when the user
            // returns from settings.
            fragment.startActivity(intent)
        }
    }

    private class SettingsCancelClickListener(
        private val onEvent: (PermissionEvent) -> Unit
    ) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            onEvent(PermissionEvent.SETTINGS_CANCELLED)
        }
    }

    private class SettingsDismissListener(
        private val onEvent: (PermissionEvent) -> Unit,
        private val context: Context,
        @androidx.annotation.StringRes private val deniedMessageRes: Int
    ) : DialogInterface.OnCancelListener {
        override fun onCancel(dialog: DialogInterface) {
            onEvent(PermissionEvent.SETTINGS_CANCELLED)
            // Uses the context captured when the dialog was built and the same denied message as
            // the dialog.
            ToastHelper.showToast(context.getString(deniedMessageRes), ToastType.Confirmation)
        }
    }
}
