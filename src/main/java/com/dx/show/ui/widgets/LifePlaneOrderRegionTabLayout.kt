/*
 * A two-option segmented switch: a ConstraintLayout that holds two equal-width text labels, paints
 * a rounded background behind them and fills the selected half with a highlight whose inner edge
 * is slanted. A click on a label does not change the selection; it only passes the request to the
 * listener, and the caller must then call setMainlandSelected, which restyles the labels and
 * invalidates. Each onDraw recomputes the drawing area from the children, draws the background,
 * rebuilds the highlight path, clips it to the rounded rectangle and fills it.
 */
package com.dx.show.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.logging.ClickUtils
import app.resources.ColorIds
import app.resources.DimenIds
import app.resources.DrawableIds
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sqrt

class LifePlaneOrderRegionTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    private val fillPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, ColorIds.regionTabBackground)
        style = Paint.Style.FILL
    }
    /**
     * May be null; drawBackground then falls back to a plain rounded rectangle painted with
     * fillPaint.
     */
    private val backgroundDrawable: Drawable? = ContextCompat.getDrawable(
        context,
        DrawableIds.regionTabBackground
    )
    private val selectedPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, ColorIds.regionTabSelected)
        style = Paint.Style.FILL
    }
    private val selectedTextColor: Int = ContextCompat.getColor(context, ColorIds.regionTabTextSelected)
    private val bounds = RectF()
    private val shapePath = Path()
    private val clipPath = Path()
    /**
     * Property initializers run before the init block, so both labels already exist when
     * buildContent adds them.
     */
    private val mainlandLabel: TextView = createLabel("国内")
    private val overseasLabel: TextView = createLabel("国际")
    /**
     * Starts true, so the first half is highlighted at first and setMainlandSelected(true) does
     * nothing until the state changes.
     */
    private var mainlandSelected: Boolean = true
    private var regionListener: ((Boolean) -> Unit)? = null

    init {
        // A ViewGroup skips onDraw by default; without this line neither the background nor the
        // highlight would appear.
        setWillNotDraw(false)
        clipChildren = false
        clipToPadding = false
        buildContent()
    }

    fun setMainlandSelected(selected: Boolean) {
        // Returns early so an unchanged value causes no restyle or redraw.
        if (mainlandSelected == selected) return
        mainlandSelected = selected
        refreshLabels()
        invalidate()
    }

    fun setOnRegionSelectedListener(listener: ((Boolean) -> Unit)?) {
        regionListener = listener
    }

    override fun onDraw(canvas: Canvas) {
        // Bounds are recomputed on every draw, so the shapes follow the children's current layout.
        updateContentArea()
        if (bounds.isEmpty) {
            super.onDraw(canvas)
            return
        }
        // The radius scales with height: a 44 px tall area gives 44 × 0.22727273 = 10 px corners.
        val cornerRadius = bounds.height() * 0.22727273f
        drawBackground(canvas, cornerRadius)
        buildTabPath(cornerRadius)
        clipPath.reset()
        clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW)
        // The clip is saved and restored so that it limits only the highlight fill, not what
        // super.onDraw draws afterwards.
        canvas.save()
        canvas.clipPath(clipPath)
        canvas.drawPath(shapePath, selectedPaint)
        canvas.restore()
        super.onDraw(canvas)
    }

    private fun drawBackground(canvas: Canvas, cornerRadius: Float) {
        val drawable = backgroundDrawable
        if (drawable != null) {
            drawable.setBounds(bounds.left.roundToInt(), bounds.top.roundToInt(), bounds.right.roundToInt(), bounds.bottom.roundToInt())
            drawable.draw(canvas)
        } else {
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, fillPaint)
        }
    }

    // Builds the highlight shape of the selected half, split by a slanted edge from the top center.
    private fun buildTabPath(cornerRadius: Float) {
        val centerX = bounds.centerX()
        // The slanted edge runs from the top centre to a bottom point offset by this amount; at 44
        // px height that is 29.92 px right of centre for the first half and the same distance left
        // for the second.
        val slant = bounds.height() * 0.68f
        // The control point is the top-centre split point itself, so each quadTo through it rounds
        // the sharp corner where the top edge meets the slanted edge.
        val controlX = centerX
        val controlY = bounds.top
        val splitTopX = controlX
        val splitTopY = controlY
        shapePath.reset()
        if (mainlandSelected) {
            // The path starts one radius before the split and curves to a point one radius down
            // the slanted edge. It then follows that edge to the bottom, runs back along the
            // bottom and turns through rounded left corners that use the bounds corners as control
            // points.
            val mainlandLeftTopX = splitTopX - cornerRadius
            val mainlandLeftTopY = splitTopY
            val mainlandBottomX = centerX + slant
            val mainlandBottomY = bounds.bottom
            val leftAnchor = pointAlongLine(PointF(splitTopX, splitTopY), PointF(mainlandBottomX, mainlandBottomY), cornerRadius)
            shapePath.moveTo(bounds.left + cornerRadius, bounds.top)
            shapePath.lineTo(mainlandLeftTopX, mainlandLeftTopY)
            shapePath.quadTo(splitTopX, splitTopY, leftAnchor.x, leftAnchor.y)
            shapePath.lineTo(mainlandBottomX, mainlandBottomY)
            shapePath.lineTo(bounds.left + cornerRadius, bounds.bottom)
            shapePath.quadTo(bounds.left, bounds.bottom, bounds.left, bounds.bottom - cornerRadius)
            shapePath.lineTo(bounds.left, bounds.top + cornerRadius)
            shapePath.quadTo(bounds.left, bounds.top, bounds.left + cornerRadius, bounds.top)
        } else {
            val overseasRightTopX = splitTopX + cornerRadius
            val overseasRightTopY = splitTopY
            val overseasBottomX = centerX - slant
            val overseasBottomY = bounds.bottom
            // In this branch leftAnchor lies on the edge that slants toward the bottom left. The
            // path starts there, curves over the split point to the top edge, goes around the
            // rounded right corners and returns along the bottom.
            val leftAnchor = pointAlongLine(PointF(splitTopX, splitTopY), PointF(overseasBottomX, overseasBottomY), cornerRadius)
            shapePath.moveTo(leftAnchor.x, leftAnchor.y)
            shapePath.quadTo(splitTopX, splitTopY, overseasRightTopX, overseasRightTopY)
            shapePath.lineTo(bounds.right - cornerRadius, bounds.top)
            shapePath.quadTo(bounds.right, bounds.top, bounds.right, bounds.top + cornerRadius)
            shapePath.lineTo(bounds.right, bounds.bottom - cornerRadius)
            shapePath.quadTo(bounds.right, bounds.bottom, bounds.right - cornerRadius, bounds.bottom)
            shapePath.lineTo(overseasBottomX, overseasBottomY)
            shapePath.lineTo(leftAnchor.x, leftAnchor.y)
        }
        shapePath.close()
    }

    private fun buildContent() {
        mainlandLabel.apply {
            // Both ids must be assigned before the constraints below refer to overseasLabel.id and
            // mainlandLabel.id.
            id = View.generateViewId()
        }
        overseasLabel.apply {
            id = View.generateViewId()
        }

        // The labels form a horizontal chain, parent start to first label to second label to
        // parent end. With MATCH_CONSTRAINT and equal weights, each label takes half the width and
        // the full height.
        addView(
            mainlandLabel,
            LayoutParams(
                LayoutParams.MATCH_CONSTRAINT,
                LayoutParams.MATCH_CONSTRAINT
            ).apply {
                startToStart = LayoutParams.PARENT_ID
                endToStart = overseasLabel.id
                topToTop = LayoutParams.PARENT_ID
                bottomToBottom = LayoutParams.PARENT_ID
                horizontalChainStyle = LayoutParams.CHAIN_SPREAD
                horizontalWeight = 1f
            }
        )
        addView(
            overseasLabel,
            LayoutParams(
                LayoutParams.MATCH_CONSTRAINT,
                LayoutParams.MATCH_CONSTRAINT
            ).apply {
                startToEnd = mainlandLabel.id
                endToEnd = LayoutParams.PARENT_ID
                topToTop = LayoutParams.PARENT_ID
                bottomToBottom = LayoutParams.PARENT_ID
                horizontalWeight = 1f
            }
        )

        ClickUtils.setDebouncedClickListener(mainlandLabel) {
            notifyRegionSelected(true)
        }
        ClickUtils.setDebouncedClickListener(overseasLabel) {
            notifyRegionSelected(false)
        }
        refreshLabels()
    }

    // Only reports the request; the selection itself is applied through setMainlandSelected.
    private fun notifyRegionSelected(mainland: Boolean) {
        // A click on the label that is already selected is ignored, so the listener hears only
        // real changes.
        if (mainlandSelected != mainland) {
            regionListener?.invoke(mainland)
        }
    }

    private fun refreshLabels() {
        styleLabel(mainlandLabel, mainlandSelected)
        styleLabel(overseasLabel, !mainlandSelected)
    }

    private fun styleLabel(textView: TextView, selected: Boolean) {
        textView.setTypeface(null, if (selected) Typeface.BOLD else Typeface.NORMAL)
        textView.setTextColor(
            if (selected) {
                selectedTextColor
            } else {
                // The normal colour is looked up on every call, while the selected colour is
                // cached in a field.
                ContextCompat.getColor(context, ColorIds.regionTabTextNormal)
            }
        )
    }

    private fun createLabel(text: String): TextView {
        return TextView(context).apply {
            gravity = Gravity.CENTER
            includeFontPadding = false
            this.text = text
            // getDimension already returns pixels, so the size is set in PX units to avoid scaling
            // it a second time.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(DimenIds.regionTabTextSize))
        }
    }

    private fun updateContentArea() {
        // The rectangle starts inverted (left = width, right = 0) so that the first visible child
        // sets each edge. For example, labels spanning 0–100 and 100–200 with height 0–44 give
        // bounds (0, 0, 200, 44).
        var left = width
        var top = height
        var right = 0
        var bottom = 0

        for (index in 0 until childCount) {
            val child = getChildAt(index)
            if (child.visibility == View.GONE) continue
            left = min(left, child.left)
            top = min(top, child.top)
            right = max(right, child.right)
            bottom = max(bottom, child.bottom)
        }

        // This also covers the case with no visible children, or children not yet laid out; the
        // padded view area is used instead.
        if (right <= left || bottom <= top) {
            bounds.set(
                paddingLeft.toFloat(),
                paddingTop.toFloat(),
                (width - paddingRight).toFloat(),
                (height - paddingBottom).toFloat()
            )
        } else {
            bounds.set(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())
        }
    }

    /**
     * Moves distance units from start toward end along the unit direction. For start (100, 0) and
     * end (130, 40): length 50, distance 10, scale 0.2, result (106, 8). A zero-length segment
     * returns a copy of start, which avoids dividing by zero.
     */
    private fun pointAlongLine(start: PointF, end: PointF, distance: Float): PointF {
        val deltaX = end.x - start.x
        val deltaY = end.y - start.y
        val length = sqrt(deltaX * deltaX + deltaY * deltaY)
        if (length == 0f) {
            return PointF(start.x, start.y)
        }
        val scale = distance / length
        return PointF(start.x + deltaX * scale, start.y + deltaY * scale)
    }

    companion object
}
