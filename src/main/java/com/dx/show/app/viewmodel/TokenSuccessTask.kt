/*
 * Runnable, run on the UI thread, that handles the SDK's success callback. That callback carries
 * progress codes as well as the final token. The code from the parsed TokenRet is classified by
 * parseProgressEvent. Environment readiness triggers one getLoginToken call, progress codes are
 * only logged, and a token ends the flow through AliyunTokenRequester.
 */
package com.dx.show.app.viewmodel

import android.app.Activity
import app.logging.CrashLogger
import app.resources.AppResources
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.model.TokenRet
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

class TokenSuccessTask(
	private val terminalCompleted: AtomicBoolean,
	private val continuation: CancellableContinuation<String>,
	private val result: String?,
	private val activity: Activity,
	private val loginPageRequested: AtomicBoolean,
	private val authHelper: Ref.ObjectRef<PhoneNumberAuthHelper?>,
) : Runnable {
	override fun run() {
		if (!terminalCompleted.get() && continuation.isActive) {
			// A parse failure fails the flow with an IllegalStateException that keeps the parse
			// error as its cause.
			val tokenRet = runCatching { TokenRet.fromJson(result) }
				.getOrElse { error ->
					AliyunTokenRequester.onTokenError(
						terminalCompleted,
						continuation,
						authHelper,
						IllegalStateException(activity.getString(AppResources.aliyun_auth_parse_failed), error)
					)
					return
				}

			when (parseProgressEvent(tokenRet.code)) {
				ProgressEvent.ENVIRONMENT_READY -> {
					// 环境检查成功只触发一次取号
					if (loginPageRequested.compareAndSet(false, true)) {
						CrashLogger.debug("阿里号码认证环境检查成功，开始获取 token")
						// If the helper reference is null, the flag is still set and no token
						// request is made.
						authHelper.element?.getLoginToken(activity, 100000)
					} else {
						CrashLogger.debug("阿里号码认证忽略重复环境检查成功回调")
					}
					return
				}
				ProgressEvent.PROGRESS_EVENT -> {
					// The continuation stays pending here and waits for a later callback.
					CrashLogger.debug("阿里号码认证正常过程回调：code=${tokenRet.code}")
					return
				}

				ProgressEvent.TOKEN_READY -> {
					// A null token becomes empty and, like a blank one, fails the flow instead of
					// completing it.
					val token = tokenRet.token ?: ""
					if (token.isBlank()) {
						AliyunTokenRequester.onTokenError(
							terminalCompleted,
							continuation,
							authHelper,
							IllegalStateException(
								activity.getString(AppResources.aliyun_auth_empty_token)
							)
						)
					} else {
						CrashLogger.debug("阿里号码认证 token 获取成功")
						AliyunTokenRequester.onTokenSuccess(
							terminalCompleted, continuation, authHelper, token
						)
					}
					return
				}
			}
		}
	}
}
