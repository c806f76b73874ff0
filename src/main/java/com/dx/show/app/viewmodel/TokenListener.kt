/*
 * Receives the SDK's token callbacks and runs each result on the activity's UI thread as a task.
 * Failures go to TokenFailureTask, and successes, which include progress codes, go to
 * TokenSuccessTask. Both tasks share one completion flag, continuation and helper reference, and
 * each task checks the flag and the continuation before acting. Only the success task gets
 * loginPageRequested.
 */
package com.dx.show.app.viewmodel

import android.app.Activity
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.TokenResultListener
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

class TokenListener(
	private val activity: Activity,
	private val terminalCompleted: AtomicBoolean,
	private val continuation: CancellableContinuation<String>,
	private val loginPageRequested: AtomicBoolean,
	private val authHelper: Ref.ObjectRef<PhoneNumberAuthHelper?>,
	private val model: UserViewModel
) : TokenResultListener {
	override fun onTokenFailed(result: String?) {
		activity.runOnUiThread(
			TokenFailureTask(
				terminalCompleted, continuation, this, model, activity, result, authHelper
			)
		)
	}

	override fun onTokenSuccess(result: String?) {
		activity.runOnUiThread(
			TokenSuccessTask(
				terminalCompleted,
				continuation,
				result,
				activity,
				loginPageRequested,
				authHelper,
			)
		)
	}
}
