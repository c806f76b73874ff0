/*
 * Works out the highest refresh rate a display offers, capped at 120 Hz, and asks a window to
 * prefer that rate; a null display or an unchanged rate leaves the window untouched.
 */
package com.dx.show.app.core.util

import android.os.Build
import android.view.Display
import android.view.Window

internal val Display.maxRefreshRate: Float
    get() {
        val usableRates =
            supportedModes.map { it.refreshRate }.let { refreshRates ->
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    // Before Android 14 any mode above 120 Hz is dropped, with a small tolerance
                    // for float rounding. For modes 60, 90 and 144 this gives 90, while Android 14
                    // and later keep 144 and the cap below lowers it to 120. No modes gives 0f.
                    refreshRates.filter { it <= 120.001f }
                } else {
                    refreshRates
                }
            }
        return usableRates
            .maxOrNull()
            ?.coerceAtMost(CHAT_REFRESH_RATE_CAP_HZ)
            ?: 0f
    }

internal fun Window.applyPreferredRefreshRate(display: Display?) {
    val targetRate = display?.maxRefreshRate ?: return
    val params = attributes
    if (params.preferredRefreshRate == targetRate) return
    // The attributes object is edited and then assigned back, because the window only applies the
    // change on that assignment.
    params.preferredRefreshRate = targetRate
    attributes = params
}

private const val CHAT_REFRESH_RATE_CAP_HZ = 120f
