/*
 * Paints a bubble drawable whose height follows the given width at a fixed ratio, then a row of
 * icons beneath it: one square icon at the start and two stretched copies of a second drawable
 * after it. All spacing values are read once, at construction, as pixel sizes from dimension
 * resources. draw and measureHeight work out the bubble height with the same formula, so the
 * view's measured height and its painted bubble agree.
 */
package com.dx.show.ui.widgets

import android.content.Context
import android.graphics.Canvas
import androidx.core.content.ContextCompat
import kotlin.math.roundToInt
import app.resources.DimenIds
import app.resources.DrawableIds

/**
 * Draws a bubble background and decorative icons below it.
 */
class BubbleDecorations(context: Context) {

    private val resources = context.resources
    /**
     * The non-null assertions make construction throw if any of these drawables cannot be loaded.
     */
    val bubble = ContextCompat.getDrawable(context, DrawableIds.bubble)!!
    val centerIcon = ContextCompat.getDrawable(context, DrawableIds.centerIcon)!!
    val edgeIcon = ContextCompat.getDrawable(context, DrawableIds.edgeIcon)!!

    val startPadding = dimenPixels(DimenIds.startPadding)
    val topMargin = dimenPixels(DimenIds.topMargin)
    val bottomMargin = dimenPixels(DimenIds.bottomMargin)
    val iconSize = dimenPixels(DimenIds.iconSize)
    val iconGap = dimenPixels(DimenIds.iconGap)
    val endInset = dimenPixels(DimenIds.endInset)
    val endPadding = dimenPixels(DimenIds.endPadding)
    val iconHeight = dimenPixels(DimenIds.iconHeight)

    fun draw(canvas: Canvas, width: Int) {
        // The bubble keeps a fixed 86:131 aspect ratio.
        val bubbleHeight = (width * 131f / 86f).roundToInt()
        bubble.setBounds(0, 0, width, bubbleHeight)
        bubble.draw(canvas)
        // Icons are vertically centred on this line; for example width 86 gives bubbleHeight 131,
        // and with topMargin 10 and bottomMargin 20 the centre is 131 + 10 + 10 = 151.
        val iconCenter = bubbleHeight + topMargin + bottomMargin / 2

        centerIcon.setBounds(
            startPadding,
            iconCenter - iconSize / 2,
            startPadding + iconSize,
            iconCenter - iconSize / 2 + iconSize
        )
        centerIcon.draw(canvas)
        val edgeTop = iconCenter - iconHeight / 2
        // The second edge copy runs from here to width - startPadding, so it is exactly endPadding
        // wide.
        val endStart = width - startPadding - endPadding
        val startIconLeft = startPadding + iconSize + iconGap
        // The first edge copy stretches from just past the centre icon and its gap up to endInset
        // before the second copy.
        edgeIcon.setBounds(
            startIconLeft,
            edgeTop,
            endStart - endInset,
            edgeTop + iconHeight
        )
        edgeIcon.draw(canvas)
        // The same drawable is drawn twice by resetting its bounds after the first draw, because
        // bounds are read at draw time.
        edgeIcon.setBounds(
            endStart,
            edgeTop,
            width - startPadding,
            edgeTop + iconHeight
        )
        edgeIcon.draw(canvas)
    }

    fun measureHeight(width: Int): Int {
        val bubbleHeight = (width * 131f / 86f).roundToInt()
        return bubbleHeight + bottomMargin + topMargin * 2
    }

    fun dimenPixels(id: Int) = resources.getDimensionPixelSize(id)
}
