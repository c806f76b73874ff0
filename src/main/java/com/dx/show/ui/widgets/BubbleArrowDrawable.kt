/*
 * Fills a rounded rectangle with a triangular arrow rising from its top edge, building the whole
 * shape as one path in draw from the current bounds. The arrow takes the top arrowHeight pixels
 * and the body takes everything below. calculateMaxOffset gives the default arrow position for a
 * given width, and setArrowOffset moves the arrow, measured from the left bound; draw clamps that
 * position clear of the rounded corners.
 */
package com.dx.show.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import app.resources.ColorIds
import app.resources.DimenIds

/**
 * 气泡背景，顶部带一个可水平移动的三角箭头。
 */
internal class BubbleArrowDrawable(context: Context) : Drawable() {

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, ColorIds.colorBubbleBackground)
        style = Paint.Style.FILL
    }
    private val arrowPath = Path()

    private val arrowHeight = context.resources.getDimension(DimenIds.dimenArrowHeight)
    private val arrowHalfWidth = context.resources.getDimension(DimenIds.dimenArrowCorner)
    private val edgeInset = context.resources.getDimension(DimenIds.dimenArrowEdgeInset)
    private val cornerRadius = context.resources.getDimension(DimenIds.dimenArrowCorner)

    /**
     * Null until setArrowOffset is called; draw then falls back to edgeInset from the right edge.
     */
    private var arrowOffset: Float? = null

    /**
     * Returns the default arrow offset from the left for a popup of this width, the same position
     * draw uses when no offset is set.
     */
    fun calculateMaxOffset(popupWidth: Int): Float {
        return popupWidth - edgeInset
    }

    fun setArrowOffset(offset: Float) {
        arrowOffset = offset
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        val left = bounds.left.toFloat()
        val top = bounds.top.toFloat()
        val right = bounds.right.toFloat()
        val bottom = bounds.bottom.toFloat()
        // Skips drawing when there is no width or no room for any body below the arrow.
        if (right <= left || bottom <= top + arrowHeight) return

        // Caps the corner radius at half the body height so the top and bottom corners cannot
        // overlap; for example, a 20 px body limits the radius to 10.
        val radius = cornerRadius.coerceAtMost((bottom - top - arrowHeight) / 2f)
        val bodyTop = top + arrowHeight
        // Offset is relative to the left edge; without one the arrow sits edgeInset from the right
        val preferredArrowX = (arrowOffset ?: (right - left - edgeInset)) + left
        val arrowX = preferredArrowX.coerceIn(
            left + radius + arrowHalfWidth,
            right - radius - arrowHalfWidth,
        )

        // The path is reused across draws. It is traced clockwise from the end of the top-left
        // corner: the top edge with the arrow spike, then each corner as a quadratic curve whose
        // control point is the sharp corner.
        arrowPath.rewind()
        arrowPath.moveTo(left + radius, bodyTop)
        arrowPath.lineTo(arrowX - arrowHalfWidth, bodyTop)
        arrowPath.lineTo(arrowX, top)
        arrowPath.lineTo(arrowX + arrowHalfWidth, bodyTop)
        arrowPath.lineTo(right - radius, bodyTop)
        arrowPath.quadTo(right, bodyTop, right, bodyTop + radius)
        arrowPath.lineTo(right, bottom - radius)
        arrowPath.quadTo(right, bottom, right - radius, bottom)
        arrowPath.lineTo(left + radius, bottom)
        arrowPath.quadTo(left, bottom, left, bottom - radius)
        arrowPath.lineTo(left, bodyTop + radius)
        arrowPath.quadTo(left, bodyTop, left + radius, bodyTop)
        arrowPath.close()
        canvas.drawPath(arrowPath, fillPaint)
    }

    /**
     * Alpha and the color filter act on the single fill paint.
     */
    override fun setAlpha(alpha: Int) {
        fillPaint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        fillPaint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
