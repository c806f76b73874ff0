/*
 * No-argument callback that fails the token flow with the switch-method message, the same outcome
 * AuthUiClickListener gives for code 700001. It needs the completion flag, continuation and helper
 * reference shared by the flow's other listeners.
 */
package com.dx.show.app.viewmodel

import android.app.Activity
import app.resources.AppResources
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

class LoginPageOpener(
	private val activity: Activity,
	private val terminalCompleted: AtomicBoolean,
	private val continuation: CancellableContinuation<String>,
	private val authHelper: Ref.ObjectRef<PhoneNumberAuthHelper?>
) : () -> Unit {
	override fun invoke() {
		AliyunTokenRequester.onTokenError(
			terminalCompleted,
			continuation,
			authHelper,
			MessageException(activity.getString(AppResources.aliyun_auth_switch_method))
		)
	}
}
