/*
 * Runs the normal constraint layout first and then re-measures and re-places the conversation
 * title child so it spans from the anchor view's right edge to the left edge of the first child of
 * the leftmost visible action group, or to the width minus the right padding.
 */
package com.dx.show.ui.widgets

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.dx.show.R

/**
 * A [ViewGroup] which adjusts its child [ConversationTitleView] to be as wide as possible without
 * colliding with other children.
 *
 * If no action group is visible, the title extends up to the end padding.
 */
class ConversationToolbarLayout
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ConstraintLayout(context, attrs) {

    // Scratch rect that holds each descendant's bounds, reused for every conversion so a layout
    // pass allocates no rect.
    private val drawingRect = Rect()

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // This must come first: it positions every child, and the title's position is then
        // replaced below.
        super.onLayout(changed, left, top, right, bottom)
        val titleView = findViewById<ConversationTitleView>(R.id.conversation_title)
        val anchorView = findViewById<View>(R.id.anchor_view)
        anchorView.getDrawingRect(drawingRect)
        // Turns the anchor's own drawing rect into this layout's coordinates, so its right edge is
        // an x in this layout.
        offsetDescendantRectToMyCoords(anchorView, drawingRect)
        val titleStart = drawingRect.right
        val titleEnd =
            listOf(R.id.action_button_a, R.id.action_button_b, R.id.action_button_c)
                .map { findViewById<ViewGroup>(it) }
                .filter { it.visibility == VISIBLE }
                .minByOrNull { it.left }
                ?.let {
                    // The first child's left edge, not the group's own left, is where the title
                    // stops.
                    val firstChild = it.getChildAt(0)
                    firstChild.getDrawingRect(drawingRect)
                    offsetDescendantRectToMyCoords(firstChild, drawingRect)
                    drawingRect.left
                } ?: (width - paddingRight)
        // When the action group starts before the anchor ends, the width is clamped to 0; with
        // titleStart 120 and titleEnd 100 the title is laid out from 120 to 120.
        titleView.measure(
            MeasureSpec.makeMeasureSpec(
                (titleEnd - titleStart).coerceAtLeast(0),
                MeasureSpec.EXACTLY,
            ),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY),
        )
        titleView.layout(titleStart, 0, titleEnd.coerceAtLeast(titleStart), height)
    }
}
