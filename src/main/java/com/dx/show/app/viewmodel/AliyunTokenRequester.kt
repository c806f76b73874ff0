/*
 * Suspends a coroutine until the one-tap phone-number auth flow produces a token or fails,
 * bridging PhoneNumberAuthHelper callbacks into a single resume. request() builds and configures
 * the helper, and hands the listener objects one shared completion flag, continuation and helper
 * reference. It then starts the environment check. Outcomes reach the companion functions, where
 * only the first caller to flip the flag tears down the auth page and resumes the continuation,
 * and only while it is still active.
 */
package com.dx.show.app.viewmodel

import android.app.Activity
import android.content.Context
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import app.error.AppException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import app.resources.StringIds

private const val ALIYUN_AUTH_SECRET = "YOUR_ALIYUN_AUTH_SDK_INFO"

internal class AliyunTokenRequester(
    private val context: Context,
    private val model: UserViewModel
) {
    suspend fun request(): String {
        // The SDK page needs a live Activity, so a plain Context fails before any helper is
        // created.
        val activity = context as? Activity
            ?: throw IllegalStateException(context.getString(StringIds.login_error_no_activity))
        if (activity.isFinishing || activity.isDestroyed) {
            throw MessageException(activity.getString(StringIds.login_error_activity_closed))
        }
        // A mutable holder lets listeners built before the helper exists reach it later; its
        // element stays null until the apply block below returns.
        val authHelper = Ref.ObjectRef<PhoneNumberAuthHelper?>()
        return suspendCancellableCoroutine { continuation ->
            // Guards against resuming the continuation more than once.
            val completed = AtomicBoolean(false)
            // Shared with the listener so a repeated environment-ready callback requests the
            // login page only once.
            val loginPageRequested = AtomicBoolean(false)
            try {
                val listener = TokenListener(
                    activity = activity,
                    terminalCompleted = completed,
                    continuation = continuation,
                    loginPageRequested = loginPageRequested,
                    authHelper = authHelper,
                    model = model
                )
                // Every listener and page callback here shares the same completed flag and
                // continuation, so whichever outcome arrives first decides the result.
                val helper = PhoneNumberAuthHelper.getInstance(activity.applicationContext, listener).apply {
                    getReporter().setLoggerEnable(false)
                    setAuthSDKInfo(ALIYUN_AUTH_SECRET)
                    keepAuthPageLandscapeFullSreen(true)
                    setAuthPageUseDayLight(false)
                    userControlAuthPageCancel()
                    keepAllPageHideNavigationBar()
                    expandAuthPageCheckedScope(true)
                    setUIClickListener(
                        AuthUiClickListener(
                            activity = activity,
                            terminalCompleted = completed,
                            continuation = continuation,
                            authHelper = authHelper
                        )
                    )
                    model.configureOneTapAuthPage(
                        authHelper = this,
                        activity = activity,
                        onSwitchAccount = LoginPageOpener(
                            activity = activity,
                            terminalCompleted = completed,
                            continuation = continuation,
                            authHelper = authHelper
                        )
                    )
                    checkEnvAvailable(2)
                }
                // Any completion that runs before this assignment finds a null element, so
                // dismissAuthPage has nothing to tear down at that point.
                authHelper.element = helper
            } catch (throwable: Throwable) {
                // Errors that are not AppException are wrapped with code "-1", keeping a non-blank
                // message or falling back to a generic auth-failed string.
                val authException = throwable as? AppException ?: AppException(
                    "-1",
                    throwable.message
                        ?.takeIf { it.isNotBlank() }
                        ?: activity.getString(StringIds.login_error_auth_failed)
                )
                onTokenError(completed, continuation, authHelper, authException)
            }
            // Registered after setup, so a coroutine cancelled during configuration still gets
            // this handler with the same flag and helper reference.
            continuation.invokeOnCancellation(
                AuthErrorHandler(
                    activity = activity,
                    terminalCompleted = completed,
                    authHelper = authHelper
                )
            )
        }
    }

    companion object {
    /**
     * Public entry points let listeners outside this class complete the request without touching
     * the flag logic directly.
     */
    fun onTokenError(
        completed: AtomicBoolean,
        continuation: CancellableContinuation<String>,
        helperRef: Ref.ObjectRef<PhoneNumberAuthHelper?>,
        throwable: Throwable
    ) {
        completeWithError(
            completed = completed,
            continuation = continuation,
            helperRef = helperRef,
            throwable = throwable
        )
    }

    fun onTokenSuccess(
        completed: AtomicBoolean,
        continuation: CancellableContinuation<String>,
        helperRef: Ref.ObjectRef<PhoneNumberAuthHelper?>,
        token: String
    ) {
        completeWithToken(
            completed = completed,
            continuation = continuation,
            helperRef = helperRef,
            token = token
        )
    }

    /**
     * Lets callbacks close the auth page without completing the continuation.
     */
    fun dismissLoginUiFromRef(
        helperRef: Ref.ObjectRef<PhoneNumberAuthHelper?>
    ) {
        dismissAuthPage(helperRef)
    }

    private fun completeWithError(
        completed: AtomicBoolean,
        continuation: CancellableContinuation<String>,
        helperRef: Ref.ObjectRef<PhoneNumberAuthHelper?>,
        throwable: Throwable
    ) {
        // compareAndSet lets exactly one of several racing callbacks proceed; later calls return
        // silently. The page is dismissed even when the continuation was already cancelled, while
        // resuming happens only if it is still active.
        if (completed.compareAndSet(false, true)) {
            dismissAuthPage(helperRef)
            if (continuation.isActive) {
                continuation.resumeWithException(throwable)
            }
        }
    }

    private fun completeWithToken(
        completed: AtomicBoolean,
        continuation: CancellableContinuation<String>,
        helperRef: Ref.ObjectRef<PhoneNumberAuthHelper?>,
        token: String
    ) {
        if (completed.compareAndSet(false, true)) {
            dismissAuthPage(helperRef)
            if (continuation.isActive) {
                continuation.resume(token)
            }
        }
    }

    /**
     * Safe calls make each step a no-op while no helper is stored; clearing the auth listener
     * detaches it from the helper after completion.
     */
    private fun dismissAuthPage(helperRef: Ref.ObjectRef<PhoneNumberAuthHelper?>) {
        helperRef.element?.hideLoginLoading()
        helperRef.element?.quitLoginPage()
        helperRef.element?.setAuthListener(null)
    }
    }
}
