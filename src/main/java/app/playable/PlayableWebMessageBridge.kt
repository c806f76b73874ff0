/*
 * Connects a WebView page to a PlayableBridgeRouter through a named WebMessage listener and a
 * document-start config script, both limited to the single origin of the base URL. String messages
 * go to the router together with their origin, main-frame flag and reply proxy. The router's
 * replies are posted back through that proxy, and a failed post is logged rather than thrown. The
 * two fields record what install actually set up, so dispose undoes only that.
 */
package app.playable

import android.webkit.WebView
import androidx.webkit.ScriptHandler
import androidx.webkit.WebMessageCompat
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import app.logging.CrashLogger

/**
 * 试玩页 WebMessage 桥的 WebView 安装 / 监听器 / 配置脚本装配。
 *
 * 持有 WebView 与消息通道，[install] 注册 WebMessage 监听器并挂载
 * document-start 配置脚本；[dispose] 先关闭消息通道，再移除脚本与监听器。[isSupported] 检查
 * WEB_MESSAGE_LISTENER 与 DOCUMENT_START_SCRIPT 两项能力。
 */
internal class PlayableWebMessageBridge(
    private val webView: WebView,
    private val channel: PlayableBridgeRouter
) {
    /**
     * Handle returned by addDocumentStartJavaScript; null before install and again after dispose.
     */
    private var scriptHandler: ScriptHandler? = null
    /**
     * Set only once addWebMessageListener has returned, so dispose skips listener removal when
     * registration never happened.
     */
    private var listenerRegistered = false

    fun install(baseUrl: String, template: String) {
        // The listener and the script share this one-origin set, so pages from any other origin
        // neither get the script nor reach the listener.
        val allowedOrigins = setOf(PlayableUrls.getOrigin(baseUrl))
        WebViewCompat.addWebMessageListener(
            webView,
            "ShowPlayableMessages",
            allowedOrigins
        ) { _, message, sourceOrigin, isMainFrame, replyProxy ->
            if (message.type != WebMessageCompat.TYPE_STRING) {
                // Non-string payloads are dropped with no reply.
                return@addWebMessageListener
            }
            val data = message.data ?: return@addWebMessageListener
            channel.handleMessage(sourceOrigin, isMainFrame, replyProxy, data) { reply ->
                try {
                    // A failed post is recorded here so the exception never escapes the listener
                    // callback.
                    replyProxy.postMessage(reply)
                } catch (e: Exception) {
                    CrashLogger.record("PlayableBridge", "stage=message_reply_failed", e)
                }
            }
        }
        // The flag is set before the script is added, so if adding the script throws, dispose
        // still removes the listener.
        listenerRegistered = true
        scriptHandler = WebViewCompat.addDocumentStartJavaScript(
            webView,
            PlayableUrls.injectConfig(template, baseUrl),
            allowedOrigins
        )
    }

    fun forwardEvent() = channel.clearSession()

    fun dispose() {
        // Shutdown runs outside any try, so an exception here skips both removals below.
        channel.shutdown()
        try {
            // Each removal has its own try, so a failed script removal still lets listener removal
            // run.
            scriptHandler?.remove()
        } catch (e: Exception) {
            CrashLogger.record("PlayableBridge", "stage=script_remove_failed", e)
        }
        // Cleared even when removal failed, so a second dispose does not retry it.
        scriptHandler = null
        if (listenerRegistered) {
            try {
                WebViewCompat.removeWebMessageListener(webView, "ShowPlayableMessages")
            } catch (e: Exception) {
                CrashLogger.record("PlayableBridge", "stage=listener_remove_failed", e)
            }
        }
        // Reset unconditionally, so repeated dispose calls only shut the router down again.
        listenerRegistered = false
    }

    companion object {
        /**
         * install calls both of these APIs, so it should only run when this returns true.
         */
        fun isSupported(): Boolean =
            WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER) &&
                WebViewFeature.isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT)
    }
}
