/*
 * Runs one Alipay payment attempt: it optionally shows a loader guarded against accidental back
 * presses, fetches an order string from PaymentOrderRepository, calls the blocking Alipay SDK on
 * the IO dispatcher, and then either parses the result or defers to
 * PaymentActivity.onPayDispatched. Each step writes a stage (prepay, sdk, sdk_returned, idle)
 * through PaymentActivity, and diagnostics events read it to tag where an attempt ended.
 * Cancellation is logged and rethrown, other exceptions become a toast, and the finally block
 * resets processing state and UI.
 */
package com.dx.show.ui.activities

import android.os.SystemClock
import com.alipay.sdk.app.PayTask
import com.dx.show.app.core.ext.dismissActivityLoading
import com.dx.show.app.core.ext.showActivityLoading
import com.dx.show.app.core.payment.AlipayPayResult
import com.dx.show.app.core.payment.FlightPaymentDiagnostics
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.repository.PaymentOrderRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.logging.CrashLogger
import app.resources.ResourceIds
import app.toast.ToastHelper
import java.util.concurrent.CancellationException

/**
 * showLoading picks who shows progress: true shows this flow's loader and asks payV2 for none,
 * false lets the SDK show its own and parses the result here.
 */
internal class AlipayPaymentFlow(
    private val showLoading: Boolean,
    private val diagnostics: FlightPaymentDiagnostics?,
    private val activity: PaymentActivity,
) {
    private fun currentStage(): String = PaymentActivity.currentStage(activity)

    suspend operator fun invoke() {
        try {
            if (showLoading) {
                diagnostics?.event(
                    "environment",
                    "alipayInstalled" to PaymentActivity.isAlipayInstalled(activity),
                )
                // 第一次返回键只提示，第二次才关闭加载框
                var backPressed = false
                // backPressed lives per invoke call, so every attempt starts counting afresh; the
                // handler only hides the loader and does not cancel the payment.
                activity.showActivityLoading(
                    message = activity.getString(ResourceIds.ALIPAY_LOADING_MESSAGE),
                    onBackPressed = {
                        if (backPressed) {
                            diagnostics?.event("loading_back_dismiss", "stage" to currentStage())
                            activity.dismissActivityLoading()
                        } else {
                            backPressed = true
                            diagnostics?.event("loading_back_hint", "stage" to currentStage())
                            ToastHelper.showToast(activity.getString(ResourceIds.LOADING_BACK_HINT), ToastType.Notice)
                        }
                    },
                )
                diagnostics?.event("loading_shown")
            }

            PaymentActivity.updateStage(activity, "prepay")
            // elapsedRealtime is monotonic, so a start of 1000 and a ready time of 1350 give
            // durationMs 350 even if the wall clock changes.
            val prepayStartedAt = SystemClock.elapsedRealtime()
            diagnostics?.event("prepay_start")
            val orderInfo = PaymentOrderRepository.fetchAlipayOrderString(
                orderId = PaymentActivity.orderNoOf(activity),
                orderType = PaymentActivity.orderTypeOf(activity),
            )
            diagnostics?.event(
                "prepay_ready",
                "durationMs" to SystemClock.elapsedRealtime() - prepayStartedAt,
            )
            PaymentActivity.updateStage(activity, "sdk")
            // payV2 blocks until the Alipay UI returns, so it runs off the caller's thread.
            val result = withContext(Dispatchers.IO) {
                val sdkStartedAt = SystemClock.elapsedRealtime()
                diagnostics?.event("sdk_invoke")
                try {
                    PayTask(activity).payV2(orderInfo, !showLoading).also { result ->
                        diagnostics?.event(
                            "sdk_result",
                            "code" to FlightPaymentDiagnostics.alipayResultCode(result),
                            "durationMs" to SystemClock.elapsedRealtime() - sdkStartedAt,
                        )
                    }
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Exception) {
                    // The SDK error is recorded here with its timing and rethrown; the outer
                    // handler then sees stage sdk and logs only the stage.
                    diagnostics?.failure(
                        "sdk_exception",
                        error,
                        "durationMs" to SystemClock.elapsedRealtime() - sdkStartedAt,
                    )
                    throw error
                }
            }

            PaymentActivity.updateStage(activity, "sdk_returned")
            if (showLoading) {
                PaymentActivity.onPayDispatched(activity)
            } else {
                // 直接解析 SDK 返回的支付结果
                PaymentActivity.handleAlipayResult(activity, AlipayPayResult(result))
            }
        } catch (error: CancellationException) {
            // Rethrowing keeps coroutine cancellation propagating instead of turning it into a
            // failure toast.
            diagnostics?.event("attempt_cancelled", "stage" to currentStage())
            throw error
        } catch (error: Exception) {
            if (diagnostics == null) {
                CrashLogger.error("PaymentActivity", "pay failed", error)
            } else if (currentStage() == "sdk") {
                // Failures in the SDK stage are reported by stage only, without the exception.
                diagnostics.event("attempt_failed", "stage" to currentStage())
            } else {
                diagnostics.failure("attempt_failed", error, "stage" to currentStage())
            }
            // A null or blank message, such as two spaces, falls back to the generic Alipay
            // failure text.
            val backendMessage = error.message?.takeIf { it.isNotBlank() }
            ToastHelper.showToast(
                message = backendMessage ?: activity.getString(ResourceIds.ALIPAY_PAY_FAILED),
                type = ToastType.Confirmation,
            )
        } finally {
            // Logged before the stage is reset, so it records how far the attempt got, for example
            // sdk_returned on success.
            diagnostics?.event(
                "attempt_finished",
                "stage" to currentStage(),
                "isFinishing" to activity.isFinishing,
            )
            // The loader is dismissed only if this flow showed it; the other resets run on
            // success, failure and cancellation alike.
            if (showLoading) activity.dismissActivityLoading()
            PaymentActivity.setProcessing(activity, false)
            PaymentActivity.updateStage(activity, "idle")
            PaymentActivity.resetPaymentUi(activity)
        }
    }
}
