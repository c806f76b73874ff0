/*
 * Draws text with a moving highlight. When shimmerEnabled is on and the view is attached with a
 * positive width, startShimmer sets a three-stop linear gradient (text color, highlight, text
 * color) as the paint's shader. A looping ValueAnimator then shifts that gradient sideways on
 * every frame. stopShimmer cancels the animator and removes the shader, which brings back the
 * plain text color. Attaching and resizing rebuild the sweep for the current width, and detaching
 * always stops it.
 */
package com.dx.show.ui.widgets

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Shader
import android.util.AttributeSet
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import app.resources.ColorIds

@StabilityInferred(parameters = 0)
class PritaRixShimmerTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle,
) : PritaRixStreamingTextView(context, attrs, defStyleAttr) {

    companion object

    /**
     * Setting the same value again does nothing. If it is enabled before attach or layout, nothing
     * shows until onAttachedToWindow or onSizeChanged calls startShimmer again.
     */
    var shimmerEnabled: Boolean = false
        set(value) {
            if (field == value) return
            field = value
            if (value) {
                startShimmer()
            } else {
                stopShimmer()
            }
        }

    private var animator: ValueAnimator? = null
    private var gradient: LinearGradient? = null
    private val matrix = Matrix()

    // Sweeps a highlight gradient across the text in an endless loop.
    private fun startShimmer() {
        // The gradient size depends on the measured width, so a start before layout is skipped.
        if (!isAttachedToWindow || width <= 0) return
        // Clears any earlier animator and shader first, so repeated starts (one per size change,
        // for example) never leave two animators running.
        stopShimmer()
        val baseColor = currentTextColor
        val highlightColor = ContextCompat.getColor(context, ColorIds.shimmerHighlight)
        // The band is at least 240 px wide, so a 100 px view still gets a 240 px gradient.
        val totalWidth = width.coerceAtLeast(240)
        gradient = LinearGradient(
            0f,
            0f,
            totalWidth.toFloat(),
            0f,
            intArrayOf(baseColor, highlightColor, baseColor),
            floatArrayOf(0f, 0.5f, 1f),
            Shader.TileMode.CLAMP,
        )
        paint.shader = gradient
        // Slides the band from fully left of the text to past its right edge. With width 300 it
        // moves from -300 to 300. Because the end stops are baseColor and the mode is CLAMP, text
        // outside the band keeps its normal color.
        animator = ValueAnimator.ofFloat(-totalWidth.toFloat(), width.toFloat()).apply {
            duration = 1200L
            repeatCount = ValueAnimator.INFINITE
            // Each frame moves the shader through its local matrix and invalidates so the text is
            // redrawn.
            addUpdateListener { valueAnimator ->
                matrix.setTranslate(valueAnimator.animatedValue as Float, 0f)
                gradient?.setLocalMatrix(matrix)
                invalidate()
            }
            start()
        }
    }

    private fun stopShimmer() {
        animator?.cancel()
        animator = null
        gradient = null
        paint.shader = null
        invalidate()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (shimmerEnabled) {
            startShimmer()
        }
    }

    /**
     * Stops before calling super so the animator no longer invalidates a detached view.
     */
    override fun onDetachedFromWindow() {
        stopShimmer()
        super.onDetachedFromWindow()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (shimmerEnabled) {
            startShimmer()
        }
    }

}
