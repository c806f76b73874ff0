/*
 * Holds the ranges, sentinels and defaults for the liquid glass effect. It also derives
 * older-style transparency and selection refraction values from a strength value.
 */
package com.dx.show.app.data.model

import kotlin.math.round
import kotlin.math.roundToInt

object LiquidGlassSettings {
    /**
     * The unset sentinels are -1, which lies outside both the 0..100 and 0..200 ranges.
     */
    const val UNSET_TRANSPARENCY = -1
    const val UNSET_REFRACTION = -1
    const val MIN_TRANSPARENCY = 0
    const val MAX_TRANSPARENCY = 100
    const val DEFAULT_BLUR = 20
    const val DEFAULT_REFRACTION = 150
    const val DEFAULT_TRANSPARENCY = 70
    const val DEFAULT_SELECTION_BLUR = 35
    const val DEFAULT_SELECTION_REFRACTION = 115
    const val MIN_STRENGTH = 0
    const val MAX_STRENGTH = 200
    val defaultEnabled: Boolean = false

    /**
     * The curve is piecewise linear: 0→10, 100→52, 200→68. For example, 150 gives normalized 1.5,
     * so 52 + 0.5 × 16 = 60. Input is clamped first, and 10 is returned whenever blur is
     * unsupported.
     */
    fun legacyTransparencyPercent(strengthPercent: Int, supportsBlur: Boolean): Int {
        if (!supportsBlur) {
            return 10
        }
        val normalized = strengthPercent.coerceIn(MIN_STRENGTH, MAX_STRENGTH) / 100f
        val value = if (normalized <= 1f) {
            10f + normalized * 42f
        } else {
            52f + (normalized - 1f) * 16f
        }
        return round(value).toInt()
    }

    /**
     * Takes 75% of the clamped bar value and rounds it to the nearest multiple of 5. For example,
     * 150 → 112.5 → 22.5 → 23 → 115, which equals DEFAULT_SELECTION_REFRACTION.
     */
    fun initialSelectionRefractionPercent(barRefraction: Int): Int {
        val barValue = barRefraction.coerceIn(MIN_STRENGTH, MAX_STRENGTH)
        return (((barValue * 0.75f) / 5f).roundToInt()) * 5
    }
}
