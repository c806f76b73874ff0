/*
 * Runnable that closes the authorization page through AliyunTokenRequester, guarded by the shared
 * completion flag.
 */
package com.dx.show.app.viewmodel

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref

class AuthHelperDismissTask(
	private val terminalCompleted: AtomicBoolean,
	private val authHelper: Ref.ObjectRef<PhoneNumberAuthHelper?>
) : Runnable {
	override fun run() {
		// 仅在流程尚未结束时关闭授权页
		if (terminalCompleted.compareAndSet(false, true)) {
			// compareAndSet both tests and marks the flow finished, so any later run does nothing.
			AliyunTokenRequester.dismissLoginUiFromRef(authHelper)
		}
	}
}
