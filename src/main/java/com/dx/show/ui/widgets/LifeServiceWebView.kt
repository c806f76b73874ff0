/*
 * Hosts a web page and exposes a JavaScript object named LifeServiceBridge that the page uses to
 * send messages to the app. setupBridge configures the settings, builds a ServiceBridge with the
 * caller's handlers, and ties cleanup to a lifecycle owner. Each message the page sends goes
 * through postMessage, which parses it, dispatches it by action, and can answer both by return
 * value and through the onCallback handler. Session data and tokens are handed out only while the
 * shown page's origin matches pageUrl's origin; that check reads the current URL on the view's
 * thread. release undoes the registration and is called both on the owner's destroy and at the
 * start of each setupBridge.
 */
package com.dx.show.ui.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.logging.CrashLogger
import org.json.JSONObject
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

class LifeServiceWebView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {
    /**
     * Keeps a reference to the registered bridge object alongside the page's registration; cleared
     * in release.
     */
    private var bridge: ServiceBridge? = null
    /**
     * Owner and observer are kept together so release can unregister the observer from the same
     * lifecycle it was added to.
     */
    private var lifecycleOwner: LifecycleOwner? = null
    private var lifecycleObserver: DefaultLifecycleObserver? = null

    init {
        // Focusable in touch mode is needed for requestFocusFromTouch in onTouchEvent to succeed.
        isFocusable = true
        isFocusableInTouchMode = true
    }

    /**
     * Can be called repeatedly: with nothing registered, the removals have nothing to act on and
     * the fields stay null.
     */
    fun release() {
        lifecycleObserver?.let { observer ->
            lifecycleOwner?.lifecycle?.removeObserver(observer)
        }
        removeJavascriptInterface("LifeServiceBridge")
        bridge = null
        lifecycleObserver = null
        lifecycleOwner = null
    }

    internal class ServiceBridge(
        private val serviceType: String,
        private val isTrustedPage: () -> Boolean,
        private val getInitData: () -> String,
        private val onRefreshToken: () -> String?,
        private val onRequestLocation: (LifeServiceJsMessage) -> Unit,
        private val onRequestStatusBarHeight: (LifeServiceJsMessage) -> Unit,
        private val onRequestNavigationBarHeight: (LifeServiceJsMessage) -> Unit,
        private val onPay: (LifeServiceJsMessage) -> Unit,
        private val onCall: (LifeServiceJsMessage) -> Unit,
        private val onCallback: (String, String) -> Unit,
        private val onMessage: (LifeServiceJsMessage) -> Unit
    ) {
        /**
         * shouldNotifyCallback false means a handler will answer the callback later, so
         * postMessage must not send one now.
         */
        private data class BridgeActionResult(
            val value: String, val shouldNotifyCallback: Boolean = true
        )

        /**
         * For example, buildResult(true, "accepted", m) yields
         * {"success":true,"code":"accepted","message":m}.
         */
        private fun buildResult(success: Boolean, code: String, message: String): String {
            return JSONObject().put("success", success).put("code", code).put("message", message)
                .toString()
        }

        /**
         * Runs on the JavaScript bridge thread, not the view's thread. The returned string is the
         * page's synchronous answer; the callback, if any, carries the same value.
         */
        @JavascriptInterface
        fun postMessage(message: String?): String {
            // A null message becomes an empty string, which fails JSON parsing and so becomes an
            // action named "".
            val parsed = parseMessage(message.orEmpty())
            CrashLogger.info(
                "LifeServiceWebView",
                "postMessage serviceType=$serviceType action=${parsed.action} callbackId=${parsed.callbackId}",
            )
            val result = dispatch(parsed)
            // Example: {"action":"pay","params":[],"callbackId":"c1"} gives "false" and
            // onCallback("c1","false"); with params ["x"] it gives "true" and leaves the callback
            // to onPay.
            if (parsed.callbackId.isNotBlank() && result.shouldNotifyCallback) {
                onCallback(parsed.callbackId, result.value)
            }
            return result.value
        }

        /**
         * Actions are matched exactly after trimming, so case differs means the else branch.
         * Unknown actions still reach onMessage and return "".
         */
        private fun dispatch(parsed: LifeServiceJsMessage): BridgeActionResult {
            return when (parsed.action) {
                // The session goes only to a page of the app's own origin.
                "init" -> BridgeActionResult(if (isTrustedPage()) getInitData() else "")
                "refreshToken" -> BridgeActionResult(if (isTrustedPage()) onRefreshToken().orEmpty() else "")
                "requestLocation" -> handleLocation(parsed)
                "getStatusBarHeight" -> handleHeight(parsed, onRequestStatusBarHeight)
                "getNavigationBarHeight" -> handleHeight(parsed, onRequestNavigationBarHeight)
                "pay" -> handlePay(parsed)
                "call" -> handleCall(parsed)
                "back" -> {
                    onMessage(parsed)
                    BridgeActionResult(
                        buildResult(
                            success = true, code = "accepted", message = "返回请求已受理"
                        )
                    )
                }

                "logout" -> {
                    onMessage(parsed)
                    BridgeActionResult(
                        buildResult(
                            success = true, code = "accepted", message = "登出请求已受理"
                        )
                    )
                }

                else -> {
                    onMessage(parsed)
                    BridgeActionResult("")
                }
            }
        }

        /**
         * Without a callbackId the location could never be delivered, so nothing is requested and
         * "false" is returned (and, the id being blank, no callback is sent).
         */
        private fun handleLocation(parsed: LifeServiceJsMessage): BridgeActionResult {
            if (parsed.callbackId.isBlank()) {
                return BridgeActionResult("false")
            }
            onRequestLocation(parsed)
            return BridgeActionResult("true", shouldNotifyCallback = false)
        }

        /**
         * Shared by both height actions. The handler must answer through the callbackId itself,
         * since this returns "" and suppresses the automatic callback.
         */
        private fun handleHeight(
            parsed: LifeServiceJsMessage,
            onRequestHeight: (LifeServiceJsMessage) -> Unit
        ): BridgeActionResult {
            if (parsed.callbackId.isBlank()) {
                return BridgeActionResult("")
            }
            onRequestHeight(parsed)
            return BridgeActionResult("", shouldNotifyCallback = false)
        }

        /**
         * A pay request with no params is refused with "false" before onPay runs; that "false"
         * still reaches the callback when an id is present.
         */
        private fun handlePay(parsed: LifeServiceJsMessage): BridgeActionResult {
            if (parsed.params.isEmpty()) {
                return BridgeActionResult("false")
            }
            onPay(parsed)
            return BridgeActionResult("true", shouldNotifyCallback = false)
        }

        /**
         * Same rule as handlePay: an empty params list is refused without calling onCall.
         */
        private fun handleCall(parsed: LifeServiceJsMessage): BridgeActionResult {
            if (parsed.params.isEmpty()) {
                return BridgeActionResult("false")
            }
            onCall(parsed)
            return BridgeActionResult("true", shouldNotifyCallback = false)
        }

        // A message that is not JSON is taken as a bare action name.
        private fun parseMessage(rawMessage: String): LifeServiceJsMessage {
            // For the bare-action case, callbackId is blank, so postMessage never sends a callback
            // for such a message.
            val jsonObject = runCatching { JSONObject(rawMessage) }.getOrNull() ?: return LifeServiceJsMessage(
                serviceType = serviceType,
                action = rawMessage.trim(),
                params = emptyList(),
                callbackId = "",
                raw = rawMessage
            )
            // A missing or non-array "params" gives an empty list, which pay and call treat as
            // refusal.
            val paramsArray = jsonObject.optJSONArray("params")
            val params = paramsArray?.let { array ->
                List(array.length()) { index -> array.optString(index) }
            }.orEmpty()
            // Missing "action" or "callbackId" keys read as empty strings, so a JSON message
            // without an action falls to the else branch.
            return LifeServiceJsMessage(
                serviceType = serviceType,
                action = jsonObject.optString("action").trim(),
                params = params,
                callbackId = jsonObject.optString("callbackId").trim(),
                raw = rawMessage
            )
        }
    }

    /** The origin (scheme://host[:port]) of [url], or null. */
    private fun originOf(url: String?): String? = url?.let(Uri::parse)
        ?.takeIf { it.scheme != null && it.authority != null }?.let { "${it.scheme}://${it.authority}".lowercase() }

    /** The shown page's URL, read on the view's thread: the bridge is called on its own thread. */
    private fun currentUrl(): String? {
        // On the main thread the URL can be read directly; posting and waiting there would block
        // the very thread that must run the task.
        if (Looper.myLooper() == Looper.getMainLooper()) return url
        val read = FutureTask { url }
        // If posting fails, the read throws, or it takes over one second, the result is null,
        // which makes the trusted-page check fail.
        return if (post(read)) runCatching { read.get(1, TimeUnit.SECONDS) }.getOrNull() else null
    }

    /** [pageUrl] is the app's own page: session data and tokens are handed only to pages of its origin. */
    @SuppressLint("SetJavaScriptEnabled")
    fun setupBridge(
        owner: LifecycleOwner,
        serviceType: String,
        pageUrl: String,
        getInitData: () -> String,
        onRefreshToken: () -> String?,
        onRequestLocation: (LifeServiceJsMessage) -> Unit,
        onRequestStatusBarHeight: (LifeServiceJsMessage) -> Unit,
        onRequestNavigationBarHeight: (LifeServiceJsMessage) -> Unit,
        onPay: (LifeServiceJsMessage) -> Unit,
        onCall: (LifeServiceJsMessage) -> Unit,
        onCallback: (String, String) -> Unit,
        onMessage: (LifeServiceJsMessage) -> Unit
    ) {
        // Undoes any earlier setup, so a second call does not leave the old observer registered on
        // its owner.
        release()
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = true
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        // Safe Browsing settings exist only from API 26 (Android O) onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settings.safeBrowsingEnabled = true
        }
        removeJavascriptInterface("LifeServiceBridge")
        // Handlers are posted to the view's thread instead of running on the JavaScript bridge thread.
        val nativeBridge = ServiceBridge(
            serviceType = serviceType,
            isTrustedPage = { originOf(pageUrl).let { it != null && it == originOf(currentUrl()) } },
            getInitData = getInitData,
            onRefreshToken = onRefreshToken,
            onRequestLocation = { message -> post { onRequestLocation(message) } },
            onRequestStatusBarHeight = { message -> post { onRequestStatusBarHeight(message) } },
            onRequestNavigationBarHeight = { message -> post { onRequestNavigationBarHeight(message) } },
            onPay = { message -> post { onPay(message) } },
            onCall = { message -> post { onCall(message) } },
            onCallback = { callbackId, result -> post { onCallback(callbackId, result) } },
            onMessage = { message -> post { onMessage(message) } },
        )
        // From here the page can call the bridge, so the handlers must be wired before the next
        // page load uses them.
        bridge = nativeBridge
        addJavascriptInterface(nativeBridge, "LifeServiceBridge")
        this.lifecycleOwner = owner
        lifecycleObserver = object : DefaultLifecycleObserver {
            // Destroying the owner removes the interface, so a view that outlives its screen no
            // longer answers the page.
            override fun onDestroy(owner: LifecycleOwner) {
                release()
            }
        }
        // requireNotNull only unwraps the observer assigned just above.
        owner.lifecycle.addObserver(requireNotNull(lifecycleObserver))
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Taking focus on the first press lets the page's own input handling receive key events
        // without a second tap.
        if (event.action == MotionEvent.ACTION_DOWN && !hasFocus()) {
            requestFocusFromTouch()
        }
        return super.onTouchEvent(event)
    }
}
