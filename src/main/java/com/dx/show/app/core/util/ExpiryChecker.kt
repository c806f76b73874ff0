/*
 * Reads expiry timestamps as Asia/Shanghai wall-clock times, compares them with a given clock
 * using a 30-second margin, and maps status codes to text resources. isExpired and isExpiringSoon
 * both delegate to remainingMillis and treat a result of zero as true, so a missing expiry makes
 * both false while an unparseable one makes both true.
 */
package com.dx.show.app.core.util

import app.resources.ResourceIds2
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object ExpiryChecker {
    private const val SAFE_MARGIN_MILLIS = 30_000L

    /**
     * A null status counts as ready, the same as an explicit READY.
     */
    fun isReady(status: String?): Boolean = status == null || status == "READY"

    fun isExpired(expiresAt: String?, nowMs: Long = System.currentTimeMillis()): Boolean {
        // Shifting "now" back cancels the safety margin applied in remainingMillis.
        val remaining = remainingMillis(expiresAt, nowMs - SAFE_MARGIN_MILLIS) ?: return false
        return remaining == 0L
    }

    /**
     * True once the expiry is within the margin: with expiry at 10:00:00 and now 09:59:40, this
     * gives max(20000 - 30000, 0) = 0, so true, while isExpired sees 20000 and gives false.
     */
    fun isExpiringSoon(expiresAt: String?, nowMs: Long = System.currentTimeMillis()): Boolean {
        val remaining = remainingMillis(expiresAt, nowMs) ?: return false
        return remaining == 0L
    }

    // Null when no expiry is given; 0 when the expiry cannot be parsed or lies within the safety margin.
    fun remainingMillis(expiresAt: String?, nowMs: Long = System.currentTimeMillis()): Long? {
        if (expiresAt.isNullOrBlank()) return null
        val pattern = "yyyy-MM-dd HH:mm:ss"
        // Each call builds its own format, so no SimpleDateFormat instance is shared between
        // threads.
        val format = SimpleDateFormat(pattern, Locale.ROOT).apply {
            timeZone = TimeZone.getTimeZone("Asia/Shanghai")
            // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling
            // them over.
            isLenient = false
        }
        val position = ParsePosition(0)
        val parsed = format.parse(expiresAt, position) ?: return 0L
        // Trailing characters after the pattern also count as unparseable.
        if (position.index != expiresAt.length) return 0L
        return (parsed.time - nowMs - SAFE_MARGIN_MILLIS).coerceAtLeast(0L)
    }

    fun getStatusTextResId(status: String?): Int? {
        return when (status) {
            "PROCESSING" -> ResourceIds2.statusProcessing
            "UNAVAILABLE" -> ResourceIds2.statusUnavailable
            "FAILED" -> ResourceIds2.statusFailed
            // Ready items get no status text, and any unlisted code falls back to the generic
            // text.
            null, "READY" -> null
            else -> ResourceIds2.statusOther
        }
    }
}
