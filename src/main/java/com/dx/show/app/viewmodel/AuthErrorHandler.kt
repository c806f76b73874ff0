/*
 * Handles an error callback by ignoring the Throwable and posting an AuthHelperDismissTask to the
 * activity's UI thread with the shared completion flag and helper reference.
 */
package com.dx.show.app.viewmodel

import android.app.Activity
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref

class AuthErrorHandler(
	private val activity: Activity,
	private val terminalCompleted: AtomicBoolean,
	private val authHelper: Ref.ObjectRef<PhoneNumberAuthHelper?>,
) : (Throwable?) -> Unit {
	override fun invoke(error: Throwable?) {
		activity.runOnUiThread(
			AuthHelperDismissTask(
				terminalCompleted, authHelper
			)
		)
	}
}
