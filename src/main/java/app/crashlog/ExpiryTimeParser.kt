package app.crashlog

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Reads a credential expiry as epoch seconds: epoch seconds or milliseconds, or an ISO-8601 time
 * with an offset ("2024-05-01T08:00:00Z"). Anything else gives null.
 */
object ExpiryTimeParser {
    private val patterns = listOf("yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX")

    fun parse(value: String): Long? {
        value.toLongOrNull()?.let { return if (it >= 100_000_000_000L) it / 1_000L else it }
        return patterns.firstNotNullOfOrNull { pattern ->
            runCatching {
                SimpleDateFormat(pattern, Locale.US).apply { isLenient = false }.parse(value)
            }.getOrNull()?.time?.div(1_000L)
        }
    }
}
