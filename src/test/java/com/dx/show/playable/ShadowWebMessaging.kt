package com.dx.show.playable

import android.webkit.WebView
import androidx.webkit.ScriptHandler
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Robolectric's WebView has no Chromium behind it, so the support library's message channel is played here:
 * the listener the app registers is kept for the test, which then speaks as the page.
 */
@Implements(WebViewFeature::class)
class ShadowWebViewFeature {
    companion object {
        @JvmStatic @Implementation
        fun isFeatureSupported(feature: String): Boolean =
            feature == WebViewFeature.WEB_MESSAGE_LISTENER || feature == WebViewFeature.DOCUMENT_START_SCRIPT
    }
}

@Implements(WebViewCompat::class)
class ShadowWebViewCompat {
    companion object {
        val listeners = HashMap<String, WebViewCompat.WebMessageListener>()
        val scripts = ArrayList<String>()

        @JvmStatic @Implementation
        fun addWebMessageListener(
            webView: WebView, jsObjectName: String, allowedOriginRules: Set<String>, listener: WebViewCompat.WebMessageListener,
        ) {
            listeners[jsObjectName] = listener
        }

        @JvmStatic @Implementation
        fun removeWebMessageListener(webView: WebView, jsObjectName: String) {
            listeners.remove(jsObjectName)
        }

        @JvmStatic @Implementation
        fun addDocumentStartJavaScript(webView: WebView, script: String, allowedOriginRules: Set<String>): ScriptHandler {
            scripts += script
            return object : ScriptHandler {
                override fun remove() {
                    scripts.remove(script)
                }
            }
        }
    }
}
