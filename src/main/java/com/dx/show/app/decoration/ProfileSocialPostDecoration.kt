/*
 * Draws a divider one density-independent pixel high above every list item except the first.
 * getItemOffsets reserves that gap as a top inset, and onDraw paints a rectangle into the same gap
 * with a paint created on first use. Both methods compute the height the same way, so the line
 * exactly fills the reserved space.
 */
package com.dx.show.app.decoration

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt
import app.resources.ColorIds

class ProfileSocialPostDecoration : RecyclerView.ItemDecoration() {

    private var dividerPaint: Paint? = null

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        outRect.setEmpty()
        val density = view.resources.displayMetrics.density
        val position = parent.getChildAdapterPosition(view)
        // A position of NO_POSITION (-1) or 0 leaves the rect empty, so the first item and
        // detached items get no gap.
        if (position == RecyclerView.NO_POSITION || position <= 0) return
        // At density 2.75 this rounds to 3 px; coerceAtLeast(1) keeps one pixel where a density
        // below 0.5 would round to 0.
        outRect.top = (density * 1f).roundToInt().coerceAtLeast(1)
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // The paint is built once from the divider colour and cached in dividerPaint for later
        // frames.
        val paint = dividerPaint ?: Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = ContextCompat.getColor(parent.context, ColorIds.divider)
                style = Paint.Style.FILL
            }.also { dividerPaint = it }
        val density = parent.resources.displayMetrics.density
        val lineHeight = (density * 1f).roundToInt().coerceAtLeast(1)
        for (child in parent.children) {
            val adapterPosition = parent.getChildAdapterPosition(child)
            if (adapterPosition > 0) {
                // The rectangle ends at the child's top edge, inside the inset that getItemOffsets
                // added.
                val top = child.top - lineHeight
                val bottom = top + lineHeight
                canvas.drawRect(child.left.toFloat(), top.toFloat(), child.right.toFloat(), bottom.toFloat(), paint)
            }
        }
    }
}
