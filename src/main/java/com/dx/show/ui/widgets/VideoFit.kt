/*
 * Shrinks the view size to the video's resolution without ever enlarging it, keeping each side at
 * least 1. For example, a 1080×1920 view with 540×960 video gives scale 0.5, so 540×960.
 */
package com.dx.show.ui.widgets

import android.util.Size
import kotlin.math.min
import kotlin.math.roundToInt

fun fitSize(
    viewWidth: Int,
    viewHeight: Int,
    videoWidth: Int,
    videoHeight: Int
): Size {
    val scale = if (videoWidth > 0 && videoHeight > 0) {
        min(
            1f,
            min(
                videoWidth.toFloat() / viewWidth,
                videoHeight.toFloat() / viewHeight
            )
        )
    } else {
        1f
    }
    return Size(
        (viewWidth * scale).roundToInt().coerceAtLeast(1),
        (viewHeight * scale).roundToInt().coerceAtLeast(1)
    )
}
