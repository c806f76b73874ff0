/*
 * Holds video frame dimensions and scales them to fit a box while keeping their ratio.
 */
package com.dx.show.app.core.util

import kotlin.math.roundToInt

/** Video frame dimensions. */
data class VideoFrameSize(
    val width: Int,
    val height: Int,
) {
    fun fitWithin(maxWidth: Int, maxHeight: Int): VideoFrameSize {
        // The smaller ratio makes both sides fit, so 1920x1080 in 640x640 scales by 1/3 to
        // 640x360. The maximums must be at least 1, or coerceIn throws.
        val scale = minOf(maxWidth.toDouble() / width, maxHeight.toDouble() / height)
        return VideoFrameSize(
            width = (width * scale).roundToInt().coerceIn(1, maxWidth),
            height = (height * scale).roundToInt().coerceIn(1, maxHeight),
        )
    }

    companion object {
        fun create(width: Int, height: Int): VideoFrameSize? {
            return if (width <= 0 || height <= 0) null else VideoFrameSize(width, height)
        }
    }
}
