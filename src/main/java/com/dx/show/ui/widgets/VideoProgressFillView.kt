/*
 * Draws video progress as a horizontal scale of the whole view, with scaleX equal to the clamped
 * fraction. When renderInOverlay is set, the view skips its own draw and only calls
 * overlayInvalidate so an overlay can paint the fraction.
 */
package com.dx.show.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import kotlin.ranges.coerceIn

class VideoProgressFillView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    internal var progressFraction: Float = 0f
        private set

    internal var overlayInvalidate: (() -> Unit)? = null
    internal var renderInOverlay: Boolean = false
        set(value) {
            if (field == value) {
                return
            }
            field = value
            // In overlay mode the view keeps full width; leaving overlay mode restores the stored
            // fraction, for example 0.4.
            scaleX = if (value) 1f else progressFraction
            invalidate()
        }

    override fun draw(canvas: Canvas) {
        if (renderInOverlay) {
            return
        }
        super.draw(canvas)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        applyPreferredRefreshRate()
    }

    fun setProgress(fraction: Float) {
        // Values are clamped to [0, 1], so 1.3 becomes 1 and -0.2 becomes 0; an unchanged value
        // returns before any redraw or scale change.
        val next = fraction.coerceIn(0f, 1f)
        if (progressFraction == next) {
            return
        }
        progressFraction = next
        if (renderInOverlay) {
            overlayInvalidate?.invoke()
        } else {
            scaleX = next
        }
    }
}
