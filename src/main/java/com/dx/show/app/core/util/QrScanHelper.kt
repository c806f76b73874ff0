/*
 * Drives QR scanning to find a user. scanWithPermission checks the camera permission, shows an
 * explanatory confirm dialog when it is missing, requests it, and then launches the scan activity
 * through the caller's launcher. handleScanResult extracts the scanned text from the returned
 * result, and findUserByQrCode looks that text up.
 */
package com.dx.show.app.core.util

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import app.resources.AppResources
import com.dx.show.app.data.repository.UserRepository
import com.dx.show.app.data.repository.UserSearchResult
import com.dx.show.ui.activities.QrScanActivity
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.hjq.permissions.permission.PermissionLists
import com.hjq.permissions.permission.base.IPermission

internal object QrScanHelper {

    /**
     * Throws IllegalArgumentException for blank input and IllegalStateException when searchUser
     * returns null, so callers get either a result or an exception carrying a user-facing message.
     */
    suspend fun findUserByQrCode(rawValue: String): UserSearchResult {
        val searchValue = rawValue.trim()
        require(searchValue.isNotBlank()) { "二维码内容为空" }
        return UserRepository.searchUser(searchValue) ?: error("未找到该用户")
    }

    fun handleScanResult(result: ActivityResult, onSuccess: ((String) -> Unit)?) {
        // Non-OK results, blank scan text and a null onSuccess all end silently.
        if (result.resultCode != Activity.RESULT_OK) return
        val qrCodeValue = QrScanActivity.getScanResult(result.data).orEmpty()
        if (qrCodeValue.isNotBlank()) {
            onSuccess?.invoke(qrCodeValue)
        }
    }

    fun launchScanner(fragment: Fragment, launcher: ActivityResultLauncher<android.content.Intent>) {
        // A detached fragment (null context) makes this a no-op.
        val context = fragment.context ?: return
        launcher.launch(QrScanActivity.newIntent(context))
    }

    fun scanWithPermission(fragment: Fragment, launcher: ActivityResultLauncher<android.content.Intent>) {
        val context = fragment.context ?: return
        // When the permission is already granted, the scanner opens directly and no dialog is
        // shown.
        if (XXPermissions.isGrantedPermissions(context, listOf(PermissionLists.getCameraPermission()))) {
            launchScanner(fragment, launcher)
            return
        }
        // 先展示相机权限说明，用户确认后再申请权限
        ConfirmDialogs2.showConfirmFromFragment(
            fragment = fragment,
            message = AppResources.scan_add_friend_qr_permission,
            onContinue = { requestCameraPermission(fragment, launcher) },
        )
    }

    private fun requestCameraPermission(
        fragment: Fragment,
        launcher: ActivityResultLauncher<android.content.Intent>,
    ) {
        // Skips the request if the fragment is no longer attached by the time the user confirms
        // the dialog.
        if (!fragment.isAdded) return
        XXPermissions.with(fragment)
            .permission(PermissionLists.getCameraPermission())
            .request(object : OnPermissionCallback {
                override fun onResult(
                    grantedPermissions: MutableList<IPermission>,
                    deniedPermissions: MutableList<IPermission>,
                ) {
                    // Any denied permission means nothing happens, and no message is shown.
                    if (deniedPermissions.isEmpty()) {
                        launchScanner(fragment, launcher)
                    }
                }
            })
    }
}
