/*
 * Runs the Alipay SDK's blocking authorization call on an IO dispatcher and turns its raw result
 * map into an AlipayAuthorizationResult via AlipayAuthorizationParser. The SDK call is an
 * injectable function that defaults to AuthTask.authV2.
 */
package com.dx.show.app.core.payment

import android.app.Activity
import app.logging.CrashLogger as Logger2
import com.alipay.sdk.app.AuthTask
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.runInterruptible
import java.util.concurrent.CancellationException

class AlipayAuthorization(
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val authorizeSdk: (Activity, String) -> Map<String, String> = { activity, authInfo ->
        AuthTask(activity).authV2(authInfo, false)
    },
) {

    suspend fun authorize(
        activity: Activity,
        authInfo: String,
    ): AlipayAuthorizationResult {
        return try {
            // runInterruptible interrupts the blocked SDK thread if the calling coroutine is
            // cancelled.
            val rawResult = runInterruptible(ioDispatcher) {
                authorizeSdk(activity, authInfo)
            }
            // If cancellation arrived just as the SDK returned, this throws instead of parsing a
            // result nobody awaits.
            currentCoroutineContext().ensureActive()
            AlipayAuthorizationParser.parse(rawResult)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            Logger2.error("AlipayAuthorization", "stage=sdk_authorize_failed", error)
            throw error
        }
    }
}
