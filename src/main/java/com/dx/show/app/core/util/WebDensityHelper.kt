package com.dx.show.app.core.util

import android.webkit.ValueCallback
import android.webkit.WebView
import kotlin.math.ceil

/**
 * WebView helpers for converting Android pixel values into the CSS pixels used by the active page.
 */
object WebDensityHelper {

    /**
     * Converts Android pixels to CSS pixels using the page's devicePixelRatio,
     * falling back to the display density.
     */
    fun pxToDp(webView: WebView, androidPx: Int, onResult: (Int) -> Unit) {
        webView.post {
            webView.evaluateJavascript(
                "(function(){return window.devicePixelRatio || 1;})();",
                DensityCallback(webView, androidPx, onResult)
            )
        }
    }

    private class DensityCallback(
        private val webView: WebView,
        private val androidPx: Int,
        private val onResult: (Int) -> Unit
    ) : ValueCallback<String> {

        override fun onReceiveValue(value: String?) {
            // Fallback order is the page ratio, then the display density, then 1.0. Non-numeric or
            // non-positive values are skipped.
            val webDensity = parsePositiveDouble(value)
                ?: webView.resources.displayMetrics.density.toDouble().takeIf { it > 0.0 }
                ?: 1.0

            // Negative input clamps to 0, and rounding goes up. For example, 100 px at ratio 2.75
            // is 36.36, which becomes 37.
            onResult(ceil(androidPx.coerceAtLeast(0) / webDensity).toInt())
        }
    }

    private fun parsePositiveDouble(value: String?): Double? {
        // evaluateJavascript delivers a JSON-encoded value, so surrounding quotes are stripped
        // before parsing.
        val cleaned = (value ?: "").trim().trim('"')
        val number = cleaned.toDoubleOrNull() ?: return null
        return number.takeIf { it > 0.0 }
    }
}
