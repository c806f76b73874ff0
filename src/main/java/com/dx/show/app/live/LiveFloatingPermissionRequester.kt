/*
 * Asks for the draw-over-other-apps permission before a floating live window is used. request
 * shows a confirm dialog and then the permission library's request. The result, a thrown error and
 * a cancel all lead to complete, which runs the callback at most once per pending request and
 * skips it if the activity is gone. dialogShown lets later calls skip the prompt, and requesting
 * blocks overlapping calls.
 */
package com.dx.show.app.live

import android.app.Activity
import android.content.Context
import app.logging.CrashLogger
import app.resources.ResourceIds2
import app.toast.ToastHelper
import com.dx.show.app.core.util.ConfirmDialogs2
import com.dx.show.app.data.model.ToastType
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.hjq.permissions.permission.PermissionLists
import com.hjq.permissions.permission.base.IPermission

class LiveFloatingPermissionRequester(
    private val activity: Activity
) {
    /**
     * Once true, request calls onComplete directly without prompting again, even after a denial;
     * it can also be written from outside.
     */
    var dialogShown = false
    /**
     * True from showing the dialog until complete runs; while set, new request calls return
     * without calling back.
     */
    var requesting = false
        private set

    companion object {
        fun hasOverlayPermission(context: Context): Boolean {
            return XXPermissions.isGrantedPermissions(
                context,
                listOf(PermissionLists.getSystemAlertWindowPermission())
            )
        }
    }

    fun request(onComplete: () -> Unit) {
        // A dead activity or a pending request makes the call a no-op: onComplete is not invoked
        // at all.
        if (activity.isFinishing || activity.isDestroyed || requesting) return
        if (dialogShown || hasOverlayPermission(activity)) {
            onComplete()
            return
        }
        // Both flags are set before the dialog opens, so a second call while it is showing is
        // ignored.
        dialogShown = true
        requesting = true
        ConfirmDialogs2.showConfirm(
            activity = activity,
            message = ResourceIds2.overlayPermissionPrompt,
            onContinue = {
              try {
                // 请求权限
                XXPermissions.with(activity)
                  .permission(PermissionLists.getSystemAlertWindowPermission())
                  .request(object : OnPermissionCallback {
                    override fun onResult(
                      grantedPermissions: List<IPermission>,
                      deniedPermissions: List<IPermission>
                    ) {
                      // 判断是否已获得所有权限
                      if (!deniedPermissions.isEmpty()) {
                        // A denial only shows a toast; onComplete still runs, so the caller must
                        // check hasOverlayPermission again.
                        ToastHelper.showToast(
                          activity.getString(
                            ResourceIds2.overlayPermissionDenied
                          ), ToastType.Confirmation
                        )
                      }
                      complete(onComplete)
                    }

                  })
              } catch (error: Exception) {
                // If building or starting the request throws, the flow still completes, so
                // requesting is cleared.
                CrashLogger.error(
                  "LiveFloatingPermission",
                  "Request live overlay permission failed",
                  error
                )
                complete(onComplete)
              }
            },
            onCancel = {
                complete(onComplete)
            }
        )
    }

    // Finishes the pending request once, and only while the activity is still alive.
    private fun complete(onComplete: () -> Unit) {
        if (!requesting) return
        requesting = false
        if (activity.isFinishing || activity.isDestroyed) return
        onComplete()
    }
}
