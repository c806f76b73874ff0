/*
 * Runnable, run on the UI thread, that turns a failed token callback into an error for the waiting
 * coroutine. It parses the JSON result into a TokenRet, takes the message or exception from
 * UserViewModel, and ends the flow through AliyunTokenRequester.onTokenError.
 */
package com.dx.show.app.viewmodel

import android.app.Activity
import app.error.AppException
import app.logging.CrashLogger
import app.resources.AppResources
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.model.TokenRet
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

class TokenFailureTask(
	private val terminalCompleted: AtomicBoolean,
	private val continuation: CancellableContinuation<String>,
	private val tokenListener: TokenListener,
	private val model: UserViewModel,
	private val activity: Activity,
	private val result: String?,
	private val authHelper: Ref.ObjectRef<PhoneNumberAuthHelper?>,
) : Runnable {
	override fun run() {
		// Nothing happens if the completion flag is already set or the coroutine is no longer
		// active.
		if (!terminalCompleted.get() && continuation.isActive) {
			// A parse failure is caught and leaves tokenRet null, which selects the generic
			// failure below.
			val tokenRet = runCatching { TokenRet.fromJson(result) }.getOrNull()
			// Cancel codes fail with formatted message text and skip the error log below.
			if (tokenRet != null && model.isCancelCode(tokenRet)) {
				AliyunTokenRequester.onTokenError(
					terminalCompleted,
					continuation,
					authHelper,
					MessageException(model.describeTokenError(tokenRet, activity)),
				)
				return
			}
			// Without a parsed TokenRet, the error is an AppException with code "-1" and the
			// generic failure text.
			val error = tokenRet?.let { model.buildAuthException(tokenRet, activity) } ?: AppException(
				"-1", activity.getString(AppResources.aliyun_auth_failed)
			)
			CrashLogger.error("UserViewModel", "阿里号码认证失败", error)
			AliyunTokenRequester.onTokenError(terminalCompleted, continuation, authHelper, error)
		}
	}
}
