/*
 * Shows an order's amount and number, and starts Alipay or WeChat Pay when methodLayout or
 * couponLayout is clicked. The companion exposes internal helpers, each taking the activity, that
 * read the order from the intent, track stage and processing, and turn an SDK result into
 * finishing with success or a failure toast. The activity result carries refresh and success
 * flags, which the caller reads back through shouldRefreshOrders and shouldShowSuccessPage.
 */
package com.dx.show.ui.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import app.logging.CrashLogger
import app.logging.setDebouncedClickListener
import app.resources.ResourceIds
import app.toast.ToastHelper
import com.dx.show.app.core.base.BaseActivity
import com.dx.show.app.core.payment.AlipayPayResult
import com.dx.show.app.core.payment.FlightPaymentDiagnostics
import com.dx.show.app.core.payment.PaymentOrderType
import com.dx.show.app.data.model.ToastType
import com.dx.show.core.base.vm.BaseViewModel
import com.dx.show.databinding.ActivityPaymentBinding
import com.tencent.mm.opensdk.modelbase.BaseResp
import kotlinx.coroutines.launch

/**
 * Pays an order (a flight order from the order list) with Alipay ([ActivityPaymentBinding.methodLayout]) or WeChat Pay
 * ([ActivityPaymentBinding.couponLayout]) through [AlipayPaymentFlow] / [WeChatPaymentFlow]. The result handed back
 * says whether the caller should reload its orders and whether the payment succeeded.
 */
class PaymentActivity : BaseActivity<BaseViewModel, ActivityPaymentBinding>() {
    /** The order a WeChat Pay attempt pays. */
    internal class PaymentOrderSpec(private val orderNo: String, private val orderType: PaymentOrderType) {
        fun orderNo(): String = orderNo
        fun orderType(): PaymentOrderType = orderType
    }

    /**
     * A free-form stage label, "idle" at start, read and written only through currentStage and
     * updateStage.
     */
    private var stage = "idle"
    /**
     * Set on the first tap and cleared only through setProcessing. pay returns early while it is
     * set, so a second tap can't start another payment.
     */
    private var processing = false

    override fun initPage(savedInstanceState: Bundle?) {
        // The amount extra is shown with two decimals, so 12.5 becomes 12.50; without the extra it
        // shows 0.00.
        binding.priceText.text = "%.2f".format(intent.getDoubleExtra(EXTRA_AMOUNT, 0.0))
        binding.totalText.text = binding.priceText.text
        binding.descriptionText.text = orderNoOf(this)
        binding.methodLayout.setDebouncedClickListener { pay(alipay = true) }
        binding.couponLayout.setDebouncedClickListener { pay(alipay = false) }
    }

    private fun pay(alipay: Boolean) {
        if (processing) return
        setProcessing(this, true)
        val orderType = orderTypeOf(this)
        // Diagnostics exist only for order types with shouldRecordOrderInfo, and are tagged with
        // the order number and the method, alipay or wechat.
        val diagnostics = if (orderType.shouldRecordOrderInfo) {
            FlightPaymentDiagnostics(orderNoOf(this), if (alipay) "alipay" else "wechat")
        } else null
        lifecycleScope.launch {
            if (alipay) {
                AlipayPaymentFlow(showLoading = false, diagnostics = diagnostics, activity = this@PaymentActivity)()
            } else {
                // The WeChat flow is also given the launched coroutine's scope and an order spec
                // built from the intent extras.
                WeChatPaymentFlow(diagnostics, this@PaymentActivity, PaymentOrderSpec(orderNoOf(this@PaymentActivity), orderType))(this)
            }
        }
    }

    private fun finishWith(success: Boolean) {
        // refresh is always true here; success tells the caller whether to show the success page
        // or just reload.
        setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_REFRESH, true).putExtra(EXTRA_SUCCESS, success))
        finish()
    }

    companion object {
        private const val EXTRA_AMOUNT = "payment_amount"
        private const val EXTRA_ORDER_NO = "payment_order_no"
        private const val EXTRA_ORDER_TYPE = "payment_order_type"
        private const val EXTRA_REFRESH = "payment_refresh_orders"
        private const val EXTRA_SUCCESS = "payment_success"
        private const val ALIPAY_PACKAGE = "com.eg.android.AlipayGphone"

        /**
         * Builds a payment intent whose order type extra is always FLIGHT.
         */
        fun createIntent(context: Context, amount: Double, orderNo: String): Intent =
            Intent(context, PaymentActivity::class.java)
                .putExtra(EXTRA_AMOUNT, amount)
                .putExtra(EXTRA_ORDER_NO, orderNo)
                .putExtra(EXTRA_ORDER_TYPE, PaymentOrderType.FLIGHT.value)

        fun reportResult(resultCode: Int, data: Intent?, source: String) {
            CrashLogger.info(
                "PaymentActivity",
                "event=result source=$source code=$resultCode refresh=${shouldRefreshOrders(data)} success=${shouldShowSuccessPage(data)}"
            )
        }

        /**
         * A null intent, as when the activity finishes without any setResult, yields false for
         * both flags.
         */
        fun shouldRefreshOrders(data: Intent?): Boolean = data?.getBooleanExtra(EXTRA_REFRESH, false) == true

        fun shouldShowSuccessPage(data: Intent?): Boolean = data?.getBooleanExtra(EXTRA_SUCCESS, false) == true

        internal fun currentStage(activity: PaymentActivity): String = activity.stage

        internal fun updateStage(activity: PaymentActivity, stage: String) {
            activity.stage = stage
        }

        /**
         * A null launch intent means no launchable app with ALIPAY_PACKAGE is installed.
         */
        internal fun isAlipayInstalled(activity: PaymentActivity): Boolean =
            activity.packageManager.getLaunchIntentForPackage(ALIPAY_PACKAGE) != null

        internal fun orderNoOf(activity: PaymentActivity): String = activity.intent.getStringExtra(EXTRA_ORDER_NO).orEmpty()

        internal fun orderTypeOf(activity: PaymentActivity): PaymentOrderType =
            PaymentOrderType.fromValue(activity.intent.getStringExtra(EXTRA_ORDER_TYPE))

        /**
         * Keeps the flag and both pay layouts in step: while processing, neither layout is
         * enabled.
         */
        internal fun setProcessing(activity: PaymentActivity, processing: Boolean) {
            activity.processing = processing
            activity.binding.methodLayout.isEnabled = !processing
            activity.binding.couponLayout.isEnabled = !processing
        }

        /**
         * Re-applies the enabled state from the current processing flag without changing the flag.
         */
        internal fun resetPaymentUi(activity: PaymentActivity) {
            activity.binding.methodLayout.isEnabled = !activity.processing
            activity.binding.couponLayout.isEnabled = !activity.processing
        }

        /** The payment left the app and its outcome is known only to the server: the caller reloads its orders. */
        internal fun onPayDispatched(activity: PaymentActivity) {
            // Only refresh is set and the activity stays open, so shouldShowSuccessPage reads
            // false if the user then leaves.
            activity.setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_REFRESH, true))
        }

        internal suspend fun awaitWeChatResponse(activity: PaymentActivity): BaseResp = PaymentResultCollector()()

        internal fun handleAlipayResult(activity: PaymentActivity, result: AlipayPayResult) {
            // Success is checked first, then processing, then cancel. A cancelled payment leaves
            // the screen as it is, and any other status shows the Alipay failure toast.
            when {
                result.isSuccess -> activity.finishWith(success = true)
                result.isProcessing -> onPayDispatched(activity)
                result.isCanceled -> Unit
                else -> ToastHelper.showToast(activity.getString(ResourceIds.ALIPAY_PAY_FAILED), ToastType.Confirmation)
            }
        }

        internal fun handleWeChatResult(activity: PaymentActivity, resp: BaseResp) {
            // ERR_OK finishes with success, a user cancel does nothing, and every other code shows
            // the WeChat failure toast.
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> activity.finishWith(success = true)
                BaseResp.ErrCode.ERR_USER_CANCEL -> Unit
                else -> ToastHelper.showToast(activity.getString(ResourceIds.WECHAT_PAY_FAILED), ToastType.Confirmation)
            }
        }
    }
}
