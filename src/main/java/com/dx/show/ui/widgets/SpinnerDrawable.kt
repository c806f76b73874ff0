/*
 * Draws a circular loading spinner: a white disc inside a ring, with a blurred shadow of the ring
 * baked into a bitmap behind it. onBoundsChange does the costly work once per size change, fitting
 * a square into the bounds and deriving the ring and disc rectangles, the top-to-bottom gradient
 * and the shadow bitmap. draw then only blits the shadow and fills the disc; while spinning is
 * set, it also strokes a faint full ring and a brighter arc whose angle and length follow
 * progress. setSpinning and setProgress store state and request a redraw; progress counts turns,
 * one unit per full revolution.
 */
package com.dx.show.ui.widgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import app.resources.ColorIds
import app.resources.DimenIds
import kotlin.math.min
import kotlin.math.sin

internal class SpinnerDrawable(context: Context) : Drawable() {

    private val startColor = ContextCompat.getColor(context, ColorIds.colorSpinnerStart)
    private val endColor = ContextCompat.getColor(context, ColorIds.colorSpinnerEnd)
    private val strokeWidth = context.resources.getDimension(DimenIds.dimenSpinnerStroke)
    private val blurRadius = context.resources.getDimension(DimenIds.dimenSpinnerBlur)
    private val shadowPadding = context.resources.getDimensionPixelSize(DimenIds.dimenSpinnerShadowPadding)

    private val arcBounds = RectF()
    private val innerBounds = RectF()
    private val arcPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeWidth = this@SpinnerDrawable.strokeWidth
    }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val shadowPaint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)
    private var shadowBitmap: Bitmap? = null

    private var spinning = false
    private var progress = 0f
    /**
     * Kept separately because arcPaint's alpha is rewritten on every draw; setAlpha stores it here
     * for draw to apply.
     */
    private var alpha = 255

    fun setSpinning(value: Boolean) { spinning = value; invalidateSelf() }
    fun setProgress(value: Float) { progress = value; invalidateSelf() }

    override fun draw(canvas: Canvas) {
        if (bounds.isEmpty) return
        shadowBitmap?.let {
            canvas.drawBitmap(it, (bounds.left - shadowPadding).toFloat(), (bounds.top - shadowPadding).toFloat(), shadowPaint)
        }
        canvas.drawOval(innerBounds, fillPaint)
        if (spinning) {
            // The faint full track uses alpha scaled to 40/255 of the current alpha, so 255 gives
            // 40 and 128 gives 20.
            arcPaint.alpha = alpha * 40 / 255
            canvas.drawOval(arcBounds, arcPaint)
            arcPaint.alpha = alpha
            // tail follows sin between 0 and 1, so the sweep swings between 80 and 140 degrees:
            // progress 0 gives 110, 0.25 gives 140 and 0.75 gives 80. Subtracting 90 starts
            // progress 0 at the top, since canvas angle 0 points to three o'clock.
            val tail = (sin(progress * Math.PI * 2).toFloat() + 1f) / 2f
            canvas.drawArc(arcBounds, progress * 360f - 90f, 80f + 60f * tail, false, arcPaint)
        }
    }

    override fun onBoundsChange(bounds: Rect) {
        if (bounds.isEmpty) { shadowBitmap = null; return }
        val radius = min(bounds.width(), bounds.height()) / 2f
        val cx = bounds.exactCenterX()
        val cy = bounds.exactCenterY()
        val rect = RectF(cx - radius, cy - radius, cx + radius, cy + radius)
        // Insetting by half the stroke keeps the stroke inside the square; the disc is inset by
        // the full stroke so it sits within the ring.
        arcBounds.set(rect); arcBounds.inset(strokeWidth / 2f, strokeWidth / 2f)
        innerBounds.set(rect); innerBounds.inset(strokeWidth, strokeWidth)
        arcPaint.shader = LinearGradient(cx, rect.top, cx, rect.bottom, startColor, endColor, Shader.TileMode.CLAMP)
        // The bitmap grows by shadowPadding on each side so the blur has room; the translate maps
        // bounds coordinates into it, and draw shifts it back by the same padding.
        val bmp = Bitmap.createBitmap(bounds.width() + shadowPadding * 2, bounds.height() + shadowPadding * 2, Bitmap.Config.ARGB_8888)
        val bc = Canvas(bmp); bc.translate((shadowPadding - bounds.left).toFloat(), (shadowPadding - bounds.top).toFloat())
        // Copies arcPaint, gradient included, then uses a fixed alpha of 140 and a normal blur.
        val p = Paint(arcPaint); p.alpha = 140; p.maskFilter = BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL)
        bc.drawOval(arcBounds, p); shadowBitmap = bmp
    }

    override fun setAlpha(alpha: Int) { this.alpha = alpha; fillPaint.alpha = alpha; shadowPaint.alpha = alpha; invalidateSelf() }
    override fun setColorFilter(colorFilter: ColorFilter?) { fillPaint.colorFilter = colorFilter; arcPaint.colorFilter = colorFilter; shadowPaint.colorFilter = colorFilter; invalidateSelf() }
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
