/*
 * Turns two timestamp strings into a whole-second gap and prints seconds as HH:MM:SS. Each input
 * is trimmed and its fractional seconds are forced to three digits. It is then tried against the
 * ISO and space-separated patterns in order until one consumes the whole string.
 */
package com.dx.show.app.live

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Locale

object LiveDurationFormatter {
    /**
     * Matches a dot and digits only when followed by Z, a numeric offset or the end of the string.
     */
    private val fractionRegex = Regex("\\.(\\d+)(?=Z|[+-]\\d{2}:?\\d{2}$|$)")
    private val dateFormats = listOf(
        "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
        "yyyy-MM-dd'T'HH:mm:ssXXX",
        "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
        "yyyy-MM-dd'T'HH:mm:ssZ",
        "yyyy-MM-dd'T'HH:mm:ss.SSS",
        "yyyy-MM-dd'T'HH:mm:ss",
        "yyyy-MM-dd HH:mm:ss.SSS",
        "yyyy-MM-dd HH:mm:ss"
    )

    fun durationSeconds(startTime: String?, endTime: String?): Long? {
        val start = parseTime(startTime) ?: return null
        val end = parseTime(endTime) ?: return null
        if (end < start) return null
        // Integer division truncates, so 1999 ms gives 1 second.
        return (end - start) / 1000L
    }

    fun formatDuration(totalSeconds: Long): String {
        val value = totalSeconds.coerceAtLeast(0L)
        val hours = value / 3600L
        // Example: 3725 gives 01:02:05, and hours are not capped at 24.
        val minutes = value % 3600L / 60L
        val seconds = value % 60L
        return String.format(Locale.ROOT, "%02d:%02d:%02d", hours, minutes, seconds)
    }

    private fun parseTime(value: String?): Long? {
        val trimmed = value?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        val normalized = normalizeFraction(trimmed)
        for (pattern in dateFormats) {
            val parser = SimpleDateFormat(pattern, Locale.ROOT).apply {
                isLenient = false
            }
            val position = ParsePosition(0)
            val parsed = parser.parse(normalized, position)
            // Requiring the full length rejects trailing text that a shorter pattern would
            // otherwise accept.
            if (parsed != null && position.index == normalized.length) {
                return parsed.time
            }
        }
        return null
    }

    // Trims or pads fractional seconds to exactly three digits for the "SSS" patterns.
    private fun normalizeFraction(value: String): String {
        return fractionRegex.replace(value) { match ->
            ".${match.groupValues[1].take(3).padEnd(3, '0')}"
        }
    }
}
