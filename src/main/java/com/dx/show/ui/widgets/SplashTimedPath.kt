/*
 * Pairs a path with the progress window in which it fades in.
 */
package com.dx.show.ui.widgets

import android.graphics.Path

data class SplashTimedPath(
    val from: Double,
    val to: Double,
    val path: Path
)
