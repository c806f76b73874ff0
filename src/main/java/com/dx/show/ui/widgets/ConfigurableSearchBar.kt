package com.dx.show.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.constraintlayout.motion.widget.MotionLayout
import com.dx.show.R

/**
 * A [MotionLayout] that represents a search bar.
 *
 * It can draw a gradient over its children which fades their appearance inward from both
 * horizontal edges of the container. This animated gradient effect can be configured through
 * [inwardFadeProgress].
 */
class ConfigurableSearchBar
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : MotionLayout(context, attrs, defStyleAttr) {

    /**
     * The progress of the animated inward fade effect, from `0` (off) to `1` (on).
     */
    var inwardFadeProgress = 0f
        set(value) {
            // Out-of-range values are clamped, and an unchanged value skips the redraw.
            val clamped = value.coerceIn(0f, 1f)
            if (field == clamped) {
                return
            }
            field = clamped
            invalidate()
        }

    /**
     * The background color of the search bar.
     */
    var searchBarBackgroundColor: Int = 0
        set(@ColorInt value) {
            field = value
            applyBackground()
        }

    /**
     * The corner radius of the search bar.
     */
    var searchBarCornerRadius: Float = resources.displayMetrics.density * 6
        set(value) {
            field = value
            applyBackground()
        }

    /**
     * The color of the outline stroke.
     */
    var strokeColor = 0
        set(@ColorInt value) {
            field = value
            applyBackground()
        }

    /**
     * The width of the outline stroke in pixels; no stroke is drawn when it is not positive.
     */
    var strokeWidth = 0
        set(value) {
            field = value
            applyBackground()
        }

    private val gradientMatrix = Matrix()

    // The ramp is defined over the unit span 0..1; the local matrix stretches and moves it on
    // every draw.
    private val fadeGradient =
        LinearGradient(0f, 0f, 1f, 0f, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP)

    private val fadePaint =
        Paint().apply {
            shader = fadeGradient
            xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        }

    init {
        val attrArray =
            context.obtainStyledAttributes(attrs, R.styleable.ConfigurableSearchBar, defStyleAttr, 0)

        searchBarBackgroundColor =
            attrArray.getColor(
                R.styleable.ConfigurableSearchBar_searchBarBackgroundColor,
                searchBarBackgroundColor,
            )
        searchBarCornerRadius =
            attrArray.getDimension(
                R.styleable.ConfigurableSearchBar_searchBarCornerRadius,
                searchBarCornerRadius,
            )

        strokeColor =
            attrArray.getColor(R.styleable.ConfigurableSearchBar_strokeColor, strokeColor)
        strokeWidth =
            attrArray.getDimensionPixelSize(R.styleable.ConfigurableSearchBar_strokeWidth, strokeWidth)

        attrArray.recycle()

        // The stroke is read after the background setters have already run, so the background is
        // rebuilt once more to include it.
        applyBackground()
    }

    override fun draw(canvas: Canvas) {
        // Skips the offscreen layer entirely when the effect is off or there is nothing to draw.
        if (inwardFadeProgress == 0f || width == 0 || height == 0) {
            super.draw(canvas)
            return
        }

        val width = width.toFloat()
        val height = height.toFloat()
        val halfWidth = width / 2
        val fraction = 0.12f
        val fadeWidth = fraction * width

        // Left fade start. At progress 0 it equals -fadeWidth, so the whole ramp lies left of the
        // view and nothing is hidden. At progress 1 it equals halfWidth, so the left half is fully
        // hidden. Example: width 200 gives fadeWidth 24; at progress 0.5, startPx = 0.5 * 124 - 24
        // = 38, fading x 38..62.
        val startPx = inwardFadeProgress * (halfWidth + fadeWidth) - fadeWidth

        // DST_IN must act on an offscreen layer holding only this view's pixels, or it would also
        // erase whatever was drawn behind it.
        val count = canvas.saveLayer(0f, 0f, width, height, null)

        super.draw(canvas)

        gradientMatrix.setScale(fadeWidth, 1f)
        gradientMatrix.postTranslate(startPx, 0f)
        fadeGradient.setLocalMatrix(gradientMatrix)
        canvas.drawRect(0f, 0f, halfWidth, height, fadePaint)

        // The negative scale mirrors the ramp so the right half fades inward from the right edge
        // by the same amount.
        gradientMatrix.setScale(-fadeWidth, 1f)
        gradientMatrix.postTranslate(width - startPx, 0f)
        fadeGradient.setLocalMatrix(gradientMatrix)
        canvas.drawRect(halfWidth, 0f, width, height, fadePaint)

        canvas.restoreToCount(count)
    }

    private fun applyBackground() {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.setColor(searchBarBackgroundColor)
        drawable.cornerRadius = searchBarCornerRadius
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor)
        }
        background = drawable
    }

    companion object
}
