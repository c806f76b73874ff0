/*
 * Opens the system dialer with a tel: URI for a trimmed number and reports whether the launch
 * succeeded. Blank input returns false without building an Intent.
 */
package com.dx.show.app.core.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.logging.CrashLogger

/**
 * 系统拨号入口，统一收口拨号 Intent 创建、无效号码过滤和异常兜底。
 *
 * 不请求通话权限，用户需要在系统拨号面板手动确认拨打。
 */
object PhoneDialer {
    fun dial(context: Context, phone: String): Boolean {
        val normalizedPhone = phone.trim()
        if (normalizedPhone.isBlank()) return false

        // Any failure returns false; ActivityNotFoundException, for example when no dialer exists,
        // is not logged, while other errors are.
        return runCatching {
            val intent = Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", normalizedPhone, null)).apply {
                // A non-Activity context has no task to launch into, so the new-task flag is
                // needed.
                if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }.onFailure { error ->
            if (error !is ActivityNotFoundException) CrashLogger.error(error)
        }.isSuccess
    }
}
