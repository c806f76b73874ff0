/*
 * Attaches a JavaScript error monitor to a WebView once Bugly is initialized, and feeds page
 * script errors back to Bugly. Each progress callback reuses or builds one WebViewMonitor and
 * passes it to CrashReport.setJavascriptMonitor. The monitor enables JavaScript, loads scripts and
 * registers a MonitorBridge, which filters reports and forwards them through formatCrashJson to
 * the H5JavaScriptInterface delegate.
 */
package app.crashlog

import android.annotation.SuppressLint
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import app.logging.CrashLogger
import com.dx.show.app.init.BuglyTask
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.bugly.crashreport.crash.h5.H5JavaScriptInterface

/**
 * 提供 WebViewMonitor（监控实现）与 MonitorBridge（JS 接口桥接）。
 */
open class BuglyWebChromeClient : WebChromeClient() {

    /**
     * Built on the first progress callback after initialization and reused afterwards, so it stays
     * bound to the first WebView seen.
     */
    private var webViewMonitor: WebViewMonitor? = null

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        if (!BuglyTask.isInitialized) return

        try {
            val monitor = webViewMonitor ?: WebViewMonitor(view).also { webViewMonitor = it }
            CrashReport.setJavascriptMonitor(monitor, true, false)
        } catch (e: Exception) {
            CrashLogger.error("BuglyWebView", "Unable to attach JavaScript monitor", e)
        }
    }

    /**
     * 负责建立 WebView JS 监控，并把报告交给 Bugly。
     */
    @SuppressLint("SetJavaScriptEnabled")
    private class WebViewMonitor(private val view: WebView) : CrashReport.a {
        override fun a(): String =
            "<redacted>"

        override fun b() {
            view.settings.javaScriptEnabled = true
        }

        override fun c(): CharSequence = "ShowWebView"

        override fun a(script: String) {
            view.loadUrl(script)
        }

        override fun a(bridge: H5JavaScriptInterface, name: String) {
            view.addJavascriptInterface(MonitorBridge(bridge), name)
        }
    }

    /**
     * 接收来自 JS 的错误上报并做基本校验后转发至 Bugly 的 H5JavaScriptInterface。
     */
    private class MonitorBridge(private val delegate: H5JavaScriptInterface) {
        @JavascriptInterface
        fun printLog(text: String?) {
            // Logs a fixed warning; the text from the page is discarded.
            CrashLogger.warn("BuglyWebView", "JavaScript monitor diagnostic")
        }

        @JavascriptInterface
        fun reportJSException(exceptionJson: String?) {
            // Null, blank or over-length payloads (above MAX_JS_EXCEPTION_JSON_LENGTH) are dropped
            // without logging. Malformed JSON makes formatCrashJson throw, and the catch below
            // turns that into a warning naming only the exception class.
            val payload = exceptionJson ?: return
            if (payload.isBlank()) return
            if (payload.length > MAX_JS_EXCEPTION_JSON_LENGTH) return
            try {
                delegate.reportJSException(formatCrashJson(payload))
            } catch (e: Exception) {
                CrashLogger.warn(
                    "BuglyWebView",
                    "JavaScript report rejected: ${e.javaClass.simpleName}",
                )
            }
        }
    }
}
