/*
 * Runs each permission request for a Fragment through the same steps: check whether the
 * permissions are already held, show a rationale confirm dialog, launch the system request, and on
 * denial offer a dialog that opens the permission settings. Each public method only picks the
 * permission list and the message resources, then hands off to requestWithRationale. Progress is
 * reported through optional PermissionEvent callbacks, and onGranted runs only once every listed
 * permission is granted. No state is kept between calls, because each call captures its fragment
 * and callbacks in lambdas.
 */
package com.dx.show.app.core.util

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.dx.show.app.data.model.ToastType
import app.toast.ToastHelper
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.hjq.permissions.permission.PermissionLists
import com.hjq.permissions.permission.base.IPermission
import app.resources.ResourceIds2

object PermissionRequester {
    /**
     * Neither onDenied nor onEvent is forwarded, so apart from the denied dialog the caller learns
     * nothing about a denial.
     */
    fun requestCameraAndRecordAudio(
        fragment: Fragment,
        onGranted: () -> Unit
    ) {
        requestWithRationale(
            fragment = fragment,
            permissions = listOf(
                PermissionLists.getCameraPermission(),
                PermissionLists.getRecordAudioPermission()
            ),
            rationaleMessageRes = ResourceIds2.cameraAndRecordAudioRationale,
            deniedMessageRes = ResourceIds2.cameraAndRecordAudioDenied,
            onGranted = onGranted
        )
    }

    fun requestCamera(
        fragment: Fragment,
        onEvent: (PermissionEvent) -> Unit,
        onGranted: () -> Unit
    ) {
        requestWithRationale(
            fragment = fragment,
            permissions = listOf(PermissionLists.getCameraPermission()),
            rationaleMessageRes = ResourceIds2.cameraRationale,
            deniedMessageRes = ResourceIds2.cameraDenied,
            onEvent = onEvent,
            onGranted = onGranted
        )
    }

    /**
     * Requests the same single permission as requestMicrophone and differs only in the messages
     * shown.
     */
    fun requestRecordAudio(
        fragment: Fragment,
        onGranted: () -> Unit
    ) {
        requestWithRationale(
            fragment = fragment,
            permissions = listOf(PermissionLists.getRecordAudioPermission()),
            rationaleMessageRes = ResourceIds2.recordAudioRationale,
            deniedMessageRes = ResourceIds2.recordAudioDenied,
            onGranted = onGranted
        )
    }

    /**
     * Both location permissions go into one request, and success needs an empty denied list, so if
     * fine location is denied the whole request counts as denied.
     */
    fun requestLocation(
        fragment: Fragment,
        deniedMessageRes: Int = ResourceIds2.locationDenied,
        onDenied: () -> Unit = {},
        onEvent: (PermissionEvent) -> Unit = {},
        onGranted: () -> Unit
    ) {
        requestWithRationale(
            fragment = fragment,
            permissions = listOf(
                PermissionLists.getAccessCoarseLocationPermission(),
                PermissionLists.getAccessFineLocationPermission()
            ),
            rationaleMessageRes = ResourceIds2.locationRationale,
            deniedMessageRes = deniedMessageRes,
            onDenied = onDenied,
            onEvent = onEvent,
            onGranted = onGranted
        )
    }

    fun requestMicrophone(
        fragment: Fragment,
        onGranted: () -> Unit
    ) {
        requestWithRationale(
            fragment = fragment,
            permissions = listOf(PermissionLists.getRecordAudioPermission()),
            rationaleMessageRes = ResourceIds2.microphoneRationale,
            deniedMessageRes = ResourceIds2.microphoneDenied,
            onGranted = onGranted
        )
    }

    /**
     * Events arrive in this order: RATIONALE_SHOWN, then RATIONALE_CONTINUED or
     * RATIONALE_CANCELLED, and after continuing REQUEST_LAUNCHED and then GRANTED or DENIED. Early
     * exits emit only HOST_UNAVAILABLE, HOST_INACTIVE or ALREADY_GRANTED.
     */
    private fun requestWithRationale(
        fragment: Fragment,
        permissions: List<IPermission>,
        rationaleMessageRes: Int,
        deniedMessageRes: Int,
        onDenied: () -> Unit = {},
        onEvent: (PermissionEvent) -> Unit = {},
        onGranted: () -> Unit
    ) {
        // Without a context no dialog can be built and permission state cannot be queried, so the
        // flow stops before anything is shown.
        val context = fragment.context
        if (context == null) {
            onEvent(PermissionEvent.HOST_UNAVAILABLE)
            return
        }
        if (!fragment.isAdded) {
            onEvent(PermissionEvent.HOST_INACTIVE)
            return
        }
        // When every permission is already held, neither the rationale nor the system prompt
        // appears, and onGranted runs at once.
        if (XXPermissions.isGrantedPermissions(context, permissions)) {
            onEvent(PermissionEvent.ALREADY_GRANTED)
            onGranted()
            return
        }

        // Explain why the permission is needed before the system request.
        onEvent(PermissionEvent.RATIONALE_SHOWN)
        // Cancelling the rationale counts as a denial: onDenied runs, but no system request or
        // settings dialog follows.
        ConfirmDialogs2.showConfirmFromFragment(
            fragment = fragment,
            message = rationaleMessageRes,
            onContinue = {
                onEvent(PermissionEvent.RATIONALE_CONTINUED)
                launchPermissionRequest(
                    fragment = fragment,
                    permissions = permissions,
                    deniedMessageRes = deniedMessageRes,
                    isGranted = { denied -> denied.isEmpty() },
                    onDenied = onDenied,
                    onEvent = onEvent,
                    onGranted = onGranted
                )
            },
            onCancel = {
                onEvent(PermissionEvent.RATIONALE_CANCELLED)
                onDenied()
            }
        )
    }

    /**
     * isGranted receives the library's denied list, and showDeniedDialog stays at its default of
     * true because requestWithRationale never overrides it.
     */
    private fun launchPermissionRequest(
        fragment: Fragment,
        permissions: List<IPermission>,
        deniedMessageRes: Int,
        isGranted: (List<IPermission>) -> Boolean,
        showDeniedDialog: Boolean = true,
        onDenied: () -> Unit = {},
        onEvent: (PermissionEvent) -> Unit = {},
        onGranted: () -> Unit
    ) {
        // This check runs again because the user may answer the rationale dialog after the
        // fragment has been removed.
        if (!fragment.isAdded) {
            onEvent(PermissionEvent.HOST_INACTIVE)
            return
        }
        val request = XXPermissions.with(fragment).apply {
            // All permissions are added to one request, so a single onResult reports every one of
            // them.
            permissions.forEach(::permission)
        }
        onEvent(PermissionEvent.REQUEST_LAUNCHED)
        request.request(object : OnPermissionCallback {
            override fun onResult(
                grantedList: MutableList<IPermission>,
                deniedList: MutableList<IPermission>
            ) {
                // In a two-permission request with one denied, deniedList has one entry, isGranted
                // returns false, and the denial branch runs.
                if (isGranted(deniedList)) {
                    onEvent(PermissionEvent.GRANTED)
                    onGranted()
                } else {
                    onEvent(PermissionEvent.DENIED)
                    // onDenied runs before the settings dialog is built, so it does not depend on
                    // the user's choice there.
                    onDenied()
                    if (showDeniedDialog) {
                        showDeniedDialog(
                            fragment = fragment,
                            permissions = permissions,
                            deniedMessageRes = deniedMessageRes,
                            onEvent = onEvent
                        )
                    }
                }
            }
        })
    }

    /**
     * Offers a way into the system settings for the same permissions, but the result of that
     * screen is never reported back, so onGranted is not called from here.
     */
    private fun showDeniedDialog(
        fragment: Fragment,
        permissions: List<IPermission>,
        deniedMessageRes: Int,
        onEvent: (PermissionEvent) -> Unit
    ) {
        // The result callback can arrive after the fragment is gone, and in that case the dialog
        // is skipped without notice.
        val context = fragment.context ?: return
        if (!fragment.isAdded) return
        AlertDialog.Builder(context)
            .setMessage(context.getString(deniedMessageRes))
            .setPositiveButton(ResourceIds2.goToSettings) { _, _ ->
                onEvent(PermissionEvent.SETTINGS_OPENED)
                XXPermissions.startPermissionActivity(fragment, permissions)
            }
            .setNegativeButton(ResourceIds2.cancel) { _, _ ->
                onEvent(PermissionEvent.SETTINGS_CANCELLED)
            }
            .setOnCancelListener {
                // Dismissing the dialog without pressing a button, such as with the back key, also
                // shows the denial message as a toast, while the Cancel button does not.
                onEvent(PermissionEvent.SETTINGS_CANCELLED)
                ToastHelper.showToast(context.getString(deniedMessageRes), ToastType.Confirmation)
            }
            .show()
    }
}
