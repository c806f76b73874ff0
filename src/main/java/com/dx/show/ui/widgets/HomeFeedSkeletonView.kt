/*
 * Draws a placeholder grid by repeating one decoration across columns and stacking rows until the
 * padded height is filled. configure stores the spacing and a column rule, then asks for a redraw.
 * onDraw gets a column count from that rule, splits the width into cells and uses each cell's
 * measured height to move down to the next row.
 */
package com.dx.show.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View

/**
 * 骨架屏/占位视图
 * 按列数将占位图形铺满可用区域
 */
class HomeFeedSkeletonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {
    private var horizontalSpacing = 0
    private var verticalSpacing = 0
    private var spanCountForSize: (Int, Int) -> Int = DefaultSpanCount
    /**
     * Created on first draw without locking, since only onDraw uses it.
     */
    private val drawing: BubbleDecorations by lazy(LazyThreadSafetyMode.NONE) {
        BubbleDecorations(context)
    }

    fun configure(
        horizontalSpacing: Int,
        verticalSpacing: Int,
        spanCountForSize: (width: Int, height: Int) -> Int
    ) {
        this.horizontalSpacing = horizontalSpacing
        this.verticalSpacing = verticalSpacing
        this.spanCountForSize = spanCountForSize
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val availableWidth = width - paddingLeft - paddingRight
        val availableHeight = height - paddingTop - paddingBottom
        if (availableWidth <= 0 || availableHeight <= 0) return

        // Clamped to at least one column, so a zero or negative answer from the rule still draws
        // one column and never divides by zero.
        val columns = spanCountForSize(availableWidth, availableHeight).coerceAtLeast(1)
        val baseColumnWidth = availableWidth / columns
        val extraWidth = availableWidth % columns

        var y = paddingTop
        val bottomLimit = height - paddingBottom
        while (y < bottomLimit) {
            var rowMaxHeight = 0
            var x = paddingLeft
            var accumulator = 0

            for (column in 0 until columns) {
                // 将余数像素均匀分配到各列
                accumulator += extraWidth
                // Spreads the leftover pixels so the cells add up to availableWidth: width 11 over
                // 3 columns gives base 3, extra 2, and cells of 4, 3 and 4.
                val cellWidth = if (accumulator > 0 && columns - accumulator < extraWidth) {
                    accumulator -= columns
                    baseColumnWidth + 1
                } else {
                    baseColumnWidth
                }

                // Each column gives up part of the gaps so the outer edges stay flush: spacing 12
                // over 3 columns trims 0/8, 4/4 and 8/0 px left/right, which leaves 12 between
                // neighbours.
                val spacingStart = horizontalSpacing * column / columns
                val spacingEnd = horizontalSpacing * (column + 1) / columns
                val drawWidth = (cellWidth - spacingStart - (horizontalSpacing - spacingEnd)).coerceAtLeast(1)

                val saveCount = canvas.save()
                canvas.translate((x + spacingStart).toFloat(), y.toFloat())
                drawing.draw(canvas, drawWidth)
                canvas.restoreToCount(saveCount)

                // A row is as tall as its tallest cell. Rows only start while y is above the
                // bottom padding, so the last row may reach past it.
                rowMaxHeight = maxOf(rowMaxHeight, drawing.measureHeight(drawWidth))
                x += cellWidth
            }

            y += rowMaxHeight + verticalSpacing
        }
    }

    /**
     * Ignores the size and always answers two columns.
     */
    private object DefaultSpanCount : (Int, Int) -> Int {
        override fun invoke(width: Int, height: Int): Int = 2
    }
}
