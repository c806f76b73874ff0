/*
 * Reacts to authorization-page click events by their code string. Some codes end the token flow
 * with a user-facing MessageException, one code is only logged, and any other code, including
 * null, is ignored after the debug log. Each failure goes through
 * AliyunTokenRequester.onTokenError with the shared completion flag, continuation and helper
 * reference.
 */
package com.dx.show.app.viewmodel

import android.app.Activity
import android.content.Context
import app.logging.CrashLogger
import app.resources.AppResources
import com.mobile.auth.gatewayauth.AuthUIControlClickListener
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

/**
 * 自定义授权页控件点击监听器（如“切换其他方式”、“一键登录”）
 */
internal class AuthUiClickListener(
	private val activity: Activity,
	private val terminalCompleted: AtomicBoolean,
	private val continuation: CancellableContinuation<String>,
	private val authHelper: Ref.ObjectRef<PhoneNumberAuthHelper?>,
) : AuthUIControlClickListener {

	override fun onClick(code: String?, context: Context?, jsonObj: String?) {
		CrashLogger.debug("阿里号码认证页面事件：code=$code")
		when (code) {
			"700000", "700010", "700011" -> {
				AliyunTokenRequester.onTokenError(
					terminalCompleted,
					continuation,
					authHelper,
					MessageException(activity.getString(AppResources.aliyun_auth_page_aborted)),
				)
			}

			"700001" -> {
				CrashLogger.debug("用户切换其他登录方式")
				AliyunTokenRequester.onTokenError(
					terminalCompleted,
					continuation,
					authHelper,
					MessageException(activity.getString(AppResources.aliyun_auth_switch_method)),
				)
			}

			"700002" -> CrashLogger.debug("用户点击一键登录按钮")
		}
	}
}
