/*
 * Counts which source views are visible in a set and changes the frame-rate request only when that
 * set goes from empty to non-empty or back, on API 35 and later. Detaching clears the set and
 * resets the request, so sources must report again after the view is attached again.
 */
package com.dx.show.ui.widgets

import android.content.Context
import android.os.Build
import android.view.View
import android.widget.FrameLayout

class VideoProgressOverlayHost(context: Context) : FrameLayout(context) {
    private val visibleSources = mutableSetOf<View>()

    init {
        // FrameLayout does not draw itself by default; this lets the host run its own draw.
        setWillNotDraw(false)
    }

    fun setSourceVisible(source: View, visible: Boolean) {
        val wasEmpty = visibleSources.isEmpty()
        if (visible) {
            visibleSources += source
        } else {
            visibleSources -= source
        }
        // Only a change between empty and non-empty touches the rate: adding a second source, or
        // the same one twice, leaves it as it is.
        if (wasEmpty != visibleSources.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            if (visibleSources.isEmpty()) {
                // NaN clears this host's frame-rate request once no source is visible.
                setRequestedFrameRate(Float.NaN)
            } else {
                applyPreferredRefreshRate()
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Applies the rate again on attach when sources were added while the host was detached.
        if (visibleSources.isNotEmpty()) {
            applyPreferredRefreshRate()
        }
    }

    override fun onDetachedFromWindow() {
        visibleSources.clear()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            setRequestedFrameRate(Float.NaN)
        }
        super.onDetachedFromWindow()
    }
}
