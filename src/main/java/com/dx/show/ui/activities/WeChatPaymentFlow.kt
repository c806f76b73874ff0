/*
 * Runs one WeChat Pay attempt in stages: it rejects early when the SDK has no app id, WeChat is
 * missing or pay is unsupported, then fetches prepay parameters, turns them into a checked PayReq,
 * starts waiting for the pay response as a child of the given scope and sends the request. Stages
 * are written through PaymentActivity so diagnostics can tag where an attempt ended, and every
 * exit, including the early returns, passes through the finally block that dismisses any loader
 * and resets processing state and UI.
 */
package com.dx.show.ui.activities

import android.os.SystemClock
import com.dx.show.app.core.ext.dismissActivityLoading
import com.dx.show.app.core.ext.showActivityLoading
import com.dx.show.app.core.payment.FlightPaymentDiagnostics
import com.dx.show.app.core.payment.PaymentOrderType
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.repository.PaymentOrderRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import app.logging.CrashLogger
import app.resources.ResourceIds
import app.toast.ToastHelper
import wechat.transfer.WeChatSdk
import java.util.concurrent.CancellationException

internal class WeChatPaymentFlow(
    private val diagnostics: FlightPaymentDiagnostics?,
    private val activity: PaymentActivity,
    private val orderSpec: PaymentActivity.PaymentOrderSpec,
) {
    private fun currentStage(): String = PaymentActivity.currentStage(activity)

    suspend operator fun invoke(scope: CoroutineScope) {
        try {
            val wxSdk = WeChatSdk
            if (!wxSdk.hasAppId()) {
                diagnostics?.event("precheck_rejected", "reason" to "wechat_not_configured")
                ToastHelper.showToast(
                    activity.getString(ResourceIds.WECHAT_NOT_CONFIGURED),
                    ToastType.Confirmation,
                )
                return
            }
            // When the API is not ready, a loader is shown whose cancel action cancels the Job of
            // scope; it stays up through the install and support checks and is dismissed after
            // them or, on an early return, in finally.
            if (!wxSdk.isApiReady()) {
                // SDK 未就绪时显示可取消当前支付的加载框
                activity.showActivityLoading(
                    onCancel = { scope.coroutineContext[Job]?.cancel() },
                )
            }
            if (!wxSdk.isAppInstalled(activity)) {
                diagnostics?.event("precheck_rejected", "reason" to "wechat_not_installed")
                ToastHelper.showToast(
                    activity.getString(ResourceIds.WECHAT_NOT_INSTALLED),
                    ToastType.Confirmation,
                )
                return
            }
            if (!wxSdk.isPaySupported(activity)) {
                diagnostics?.event("precheck_rejected", "reason" to "wechat_not_supported")
                ToastHelper.showToast(
                    activity.getString(ResourceIds.WECHAT_NOT_SUPPORTED),
                    ToastType.Confirmation,
                )
                return
            }
            activity.dismissActivityLoading()

            PaymentActivity.updateStage(activity, "prepay")
            val prepayStartedAt = SystemClock.elapsedRealtime()
            diagnostics?.event("prepay_start")
            val prepayResponse = PaymentOrderRepository.fetchWeChatPayOrder(
                orderId = orderSpec.orderNo(),
                orderType = orderSpec.orderType(),
            )
            diagnostics?.event(
                "prepay_ready",
                "durationMs" to SystemClock.elapsedRealtime() - prepayStartedAt,
            )

            PaymentActivity.updateStage(activity, "params_check")
            // A null payParams or a failed checkArgs throws IllegalStateException via error(), and
            // its localized message is then shown as the toast by the catch below.
            val payReq = prepayResponse.payParams?.toPayReq(wxSdk.appId)
                ?: error(activity.getString(ResourceIds.WECHAT_PAY_PARAMS_MISSING))
            if (!payReq.checkArgs()) {
                error(activity.getString(ResourceIds.WECHAT_PAY_PARAMS_INVALID))
            }

            // 发起支付前开始等待微信回调
            val deferredResult = scope.async { PaymentActivity.awaitWeChatResponse(activity) }
            PaymentActivity.updateStage(activity, "sdk")
            val sdkStartedAt = SystemClock.elapsedRealtime()
            diagnostics?.event("sdk_invoke")
            val sent = wxSdk.sendRequest(activity, payReq)
            diagnostics?.event(
                "sdk_dispatch_result",
                "sent" to sent,
                "durationMs" to SystemClock.elapsedRealtime() - sdkStartedAt,
            )
            // An unsent request ends the attempt without an error toast: the waiter is cancelled
            // and joined, and control passes to onPayDispatched.
            if (!sent) {
                // 请求未发出：停止等待回调
                deferredResult.cancelAndJoin()
                PaymentActivity.updateStage(activity, "sdk_dispatched")
                PaymentActivity.onPayDispatched(activity)
                return
            }

            // Flight orders are refused after the request was already sent: the waiter is
            // cancelled and the thrown error surfaces as a toast.
            if (orderSpec.orderType() == PaymentOrderType.FLIGHT) {
                deferredResult.cancelAndJoin()
                error(activity.getString(ResourceIds.WECHAT_FLIGHT_ORDER_ERROR))
            }

            // Suspends until a pay-type response arrives; cancellation here reaches the
            // cancellation branch, which logs and rethrows.
            val baseResp = deferredResult.await()
            PaymentActivity.handleWeChatResult(activity, baseResp)
        } catch (error: CancellationException) {
            diagnostics?.event("attempt_cancelled", "stage" to currentStage())
            throw error
        } catch (error: Exception) {
            // Unlike the Alipay flow, failures are reported with the exception at every stage.
            if (diagnostics == null) {
                CrashLogger.error("PaymentActivity", "wechat pay failed", error)
            } else {
                diagnostics.failure("attempt_failed", error, "stage" to currentStage())
            }
            // Null or blank messages fall back to the generic WeChat failure text.
            val backendMessage = error.message?.takeIf { it.isNotBlank() }
            ToastHelper.showToast(
                message = backendMessage ?: activity.getString(ResourceIds.WECHAT_PAY_FAILED),
                type = ToastType.Confirmation,
            )
        } finally {
            diagnostics?.event(
                "attempt_finished",
                "stage" to currentStage(),
                "isFinishing" to activity.isFinishing,
            )
            // Dismissed unconditionally, because the loader may have been shown by the readiness
            // check above.
            activity.dismissActivityLoading()
            PaymentActivity.setProcessing(activity, false)
            PaymentActivity.updateStage(activity, "idle")
            PaymentActivity.resetPaymentUi(activity)
        }
    }
}
