/*
 * Hosts a life-service H5 page in the activity's webView and answers its bridge requests. initPage
 * registers one handler per request kind through setupBridge and loads the service URL on a fresh
 * start. Location and pay requests run in lifecycleScope and reply through dispatchBridgeCallback,
 * which calls the page's onCallback with the request's callbackId. Payments use the service's
 * order type, and back or logout messages drive page history or finish the activity.
 */
package com.dx.show.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import app.logging.CrashLogger
import com.alipay.sdk.app.PayTask
import com.dx.show.app.core.base.BaseActivity
import com.dx.show.app.core.payment.AlipayPayResult
import com.dx.show.app.core.payment.PaymentOrderType
import com.dx.show.app.core.util.AmapLocationProvider
import com.dx.show.app.core.util.PhoneDialer
import com.dx.show.app.core.util.WebDensityHelper
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.data.repository.PaymentOrderRepository
import com.dx.show.core.base.vm.BaseViewModel
import com.dx.show.databinding.ActivityLifeServiceWebViewBinding
import com.dx.show.ui.widgets.LifeServiceJsMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import wechat.transfer.WeChatSdk
import java.util.concurrent.CancellationException

/**
 * A life service's H5 page (hotel, taxi, movie) with the native bridge of [com.dx.show.ui.widgets.LifeServiceWebView]:
 * session data and token refresh, location, bar heights, payment of the service's orders, phone calls, back/close.
 */
class LifeServiceWebViewActivity : BaseActivity<BaseViewModel, ActivityLifeServiceWebViewBinding>() {
    /**
     * Links each page name to the payment order type its orders are paid under. url is built from
     * value, so a new entry gets both its page and its order type from here.
     */
    enum class ServiceType(val value: String, internal val orderType: PaymentOrderType) {
        HOTEL("hotel", PaymentOrderType.HOTEL),
        TAXI("taxi", PaymentOrderType.TAXI),
        MOVIE("movie", PaymentOrderType.MOVIE);

        /** The service's H5 page on the app's web host. */
        val url: String get() = "https://app.example/h5/life/$value"
    }

    /**
     * The type is re-read from the intent on each access and matched against the constant's name,
     * which is what start writes. A missing or unknown extra, including a lowercase value such as
     * "taxi", falls back to HOTEL.
     */
    private val serviceType: ServiceType
        get() = ServiceType.entries.firstOrNull { it.name == intent.getStringExtra(EXTRA_SERVICE_TYPE) } ?: ServiceType.HOTEL

    override fun initPage(savedInstanceState: Bundle?) {
        binding.webView.setupBridge(
            owner = this,
            serviceType = serviceType.value,
            pageUrl = serviceType.url,
            getInitData = ::buildInitData,
            onRefreshToken = ::handleRefreshTokenRequest,
            onRequestLocation = ::handleLocationRequest,
            onRequestStatusBarHeight = ::handleStatusBarHeightRequest,
            onRequestNavigationBarHeight = ::handleNavigationBarHeightRequest,
            onPay = ::handlePayRequest,
            onCall = ::handleCallRequest,
            onCallback = ::dispatchBridgeCallback,
            onMessage = ::handleJsMessage,
        )
        // With a saved state the bridge is still set up, but the URL isn't loaded again here.
        if (savedInstanceState == null) binding.webView.loadUrl(serviceType.url)
    }

    private fun buildInitData(): String {
        val login = AuthSessionManager.getLoginResult()
        // A missing login yields an empty userId and token, e.g.
        // {"serviceType":"movie","userId":"","token":""}, rather than a null or absent key.
        return JSONObject()
            .put("serviceType", serviceType.value)
            .put("userId", login?.userId.orEmpty())
            .put("token", login?.accessToken.orEmpty())
            .toString()
    }

    /** Runs on the bridge thread: refreshes the web session and hands back the new token. */
    fun handleRefreshTokenRequest(): String = AuthSessionManager.refreshWebSession()?.accessToken.orEmpty()

    fun handleLocationRequest(message: LifeServiceJsMessage) {
        // The lookup runs in lifecycleScope, so it is cancelled when the activity is destroyed and
        // no callback is sent. A null location still answers with success false.
        lifecycleScope.launch {
            val location = AmapLocationProvider.requestLocation(this@LifeServiceWebViewActivity)
            val result = JSONObject().put("success", location != null)
            if (location != null) {
                result.put("latitude", location.latitude).put("longitude", location.longitude)
                    .put("city", location.cityName).put("district", location.district).put("province", location.province)
            }
            dispatchBridgeCallback(message.callbackId, result.toString())
        }
    }

    /** The status bar's height in the page's CSS pixels. */
    fun handleStatusBarHeightRequest(message: LifeServiceJsMessage) {
        WebDensityHelper.pxToDp(binding.webView, systemBarsFlow.value.statusBarHeight()) { dispatchBridgeCallback(message.callbackId, it.toString()) }
    }

    fun handleNavigationBarHeightRequest(message: LifeServiceJsMessage) {
        WebDensityHelper.pxToDp(binding.webView, systemBarsFlow.value.navigationBarHeight()) { dispatchBridgeCallback(message.callbackId, it.toString()) }
    }

    /** params: the order id, then the way to pay ("wx" for WeChat Pay, Alipay otherwise). */
    fun handlePayRequest(message: LifeServiceJsMessage) {
        // params must hold at least the order id. first throws on an empty list before the
        // coroutine starts, so no callback reaches the page.
        val orderId = message.params.first()
        // Only the first letter decides: " WX" becomes "wx" and picks WeChat, while "alipay" or a
        // missing second parameter picks Alipay.
        val weChat = message.params.getOrNull(1)?.trim()?.lowercase()?.startsWith("w") == true
        lifecycleScope.launch {
            val result = try {
                if (weChat) payWithWeChat(orderId) else payWithAlipay(orderId)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                CrashLogger.error("LifeServiceWebViewActivity", "pay failed", error)
                JSONObject().put("success", false).put("code", "error").put("message", error.message.orEmpty())
            }
            dispatchBridgeCallback(message.callbackId, result.toString())
        }
    }

    private suspend fun payWithAlipay(orderId: String): JSONObject {
        val orderString = PaymentOrderRepository.fetchAlipayOrderString(orderId = orderId, orderType = serviceType.orderType)
        // payV2 blocks until the Alipay flow returns, so it runs on the IO dispatcher.
        val result = AlipayPayResult(withContext(Dispatchers.IO) { PayTask(this@LifeServiceWebViewActivity).payV2(orderString, true) })
        return JSONObject().put("success", result.isSuccess).put("code", result.resultStatus).put("message", result.memo)
    }

    private suspend fun payWithWeChat(orderId: String): JSONObject {
        val order = PaymentOrderRepository.fetchWeChatPayOrder(orderId = orderId, orderType = serviceType.orderType)
        // Missing pay params throw here, and handlePayRequest turns that into a code error reply.
        val payReq = order.payParams?.toPayReq(WeChatSdk.appId) ?: error("微信支付参数缺失")
        // If the SDK doesn't accept the request, the page gets code not_sent instead of a response
        // wait.
        if (!WeChatSdk.sendRequest(this, payReq)) {
            return JSONObject().put("success", false).put("code", "not_sent").put("message", "")
        }
        val resp = PaymentResultCollector()()
        // errCode 0 is the only success; any other code is passed back as its decimal text.
        return JSONObject().put("success", resp.errCode == 0).put("code", resp.errCode.toString()).put("message", resp.errStr.orEmpty())
    }

    fun handleCallRequest(message: LifeServiceJsMessage) {
        PhoneDialer.dial(this, message.params.first())
    }

    /** "back" goes back in the page's history (or closes it); "logout" closes the page. */
    fun handleJsMessage(message: LifeServiceJsMessage) {
        when (message.action) {
            "back" -> runAction(message.callbackId)
            "logout" -> runFallbackAction(message.callbackId)
            else -> CrashLogger.info("LifeServiceWebViewActivity", "unhandled action=${message.action}")
        }
    }

    fun runAction(callbackId: String) {
        // Steps back within the webView's history while it has any, and finishes the activity only
        // on the first page.
        if (binding.webView.canGoBack()) binding.webView.goBack() else finish()
    }

    fun runFallbackAction(callbackId: String) {
        finish()
    }

    /** Hands [result] to the page's callback registered under [callbackId]. */
    fun dispatchBridgeCallback(callbackId: String, result: String) {
        // Requests without a callback id, or arriving while the activity is finishing, get no
        // reply.
        if (callbackId.isBlank() || isFinishing) return
        // JSONObject.quote turns both strings into JS string literals with quotes and backslashes
        // escaped. The && chain makes the call a no-op if the page hasn't defined the bridge or
        // onCallback.
        val script = "window.LifeServiceBridge && window.LifeServiceBridge.onCallback && " +
            "window.LifeServiceBridge.onCallback(${JSONObject.quote(callbackId)}, ${JSONObject.quote(result)})"
        binding.webView.evaluateJavascript(script, null)
    }

    companion object {
        private const val EXTRA_SERVICE_TYPE = "life_service_type"

        fun start(context: Context, serviceType: ServiceType) {
            val intent = Intent(context, LifeServiceWebViewActivity::class.java).putExtra(EXTRA_SERVICE_TYPE, serviceType.name)
            // A non-Activity context has no task to start into, so Android requires
            // FLAG_ACTIVITY_NEW_TASK there.
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
