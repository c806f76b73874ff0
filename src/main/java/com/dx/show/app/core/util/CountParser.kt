/*
 * Turns a display count such as "1.2k", "3万" or "1,234" into a non-negative Int by scaling with a
 * suffix multiplier, and falls back to the digits alone when the text is not a plain number.
 */
package com.dx.show.app.core.util

import java.util.Locale
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast

fun String.parseCount(): Int {
    val normalized = trim()
        .lowercase(Locale.US)
        .replace(",", "")
    if (normalized.isBlank()) return 0

    // 万/w = ten thousand, k = thousand, m = million, b = billion
    val multiplier = when {
        normalized.endsWith("万") || normalized.endsWith("w") -> 10_000f
        normalized.endsWith("k") -> 1_000f
        normalized.endsWith("m") -> 1_000_000f
        normalized.endsWith("b") -> 1_000_000_000f
        else -> 1f
    }
    // Every listed suffix is stripped in turn, so "12w" becomes "12" while the multiplier comes
    // only from the last character.
    val numberText = normalized
        .removeSuffix("万")
        .removeSuffix("w")
        .removeSuffix("k")
        .removeSuffix("m")
        .removeSuffix("b")

    val value = numberText.toFloatOrNull()
    if (value != null) {
        // For example, "1.5k" gives 1.5 × 1000 = 1500, and a negative result is clamped to 0.
        return (value * multiplier).roundToInt().coerceAtLeast(0)
    }

    // Fall back to the digits alone.
    return normalized.filter { it.isDigit() }.toIntOrNull()?.coerceAtLeast(0) ?: 0
}
