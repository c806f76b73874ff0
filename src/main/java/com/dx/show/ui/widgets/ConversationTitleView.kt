package com.dx.show.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.graphics.Typeface
import android.icu.text.BreakIterator
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.dx.show.R
import kotlin.math.ceil

/**
 * A [View] which displays the title of a conversation and additional details.
 *
 * Its main responsibility is to draw the title of a conversation so that its x position appears to
 * be centered in its parent, but also flexibly shrink if it is too long.
 */
class ConversationTitleView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {
    /**
     * The conversation title text.
     */
    var text: CharSequence
        get() = titleView.text
        set(value) {
            titleView.text = value
            updateTitle()
        }

    /**
     * Whether the conversation described by this view is muted.
     */
    var muted = false
        set(value) {
            if (field == value) {
                return
            }
            field = value
            updateTitle()
        }

    /**
     * Number of member in the conversation associated with this view, if it has members.
     */
    var memberCount: Int? = null
        set(value) {
            if (field == value) {
                return
            }
            field = value
            updateTitle()
        }

    /**
     * Whether the conversation associated with this view is expected to have details (like a member
     * count) in addition to its title text.
     */
    var showConversationDetails = true
        set(value) {
            if (field == value) {
                return
            }
            field = value
            updateTitle()
        }

    /**
     * The unconstrained width of the title text (excluding other details) from the latest measure
     * pass.
     */
    var titleWidth = 0
        private set

    private val titleView = EllipsizingTextView(context)
    private val countView = AppCompatTextView(context)
    private val mutedIcon =
        ImageView(context).apply {
            setImageResource(R.drawable.ic_labeled_volume_off_20)
            scaleType = ImageView.ScaleType.FIT_CENTER
        }

    private val iconSize = resources.getDimensionPixelSize(R.dimen.conversation_title_icon_size)
    private val iconSpacing = resources.getDimensionPixelSize(R.dimen.conversation_title_icon_spacing)

    init {
        for (textView in listOf(titleView, countView)) {
            textView.apply {
                setTextColor(ContextCompat.getColor(context, R.color.conversation_title_text))
                setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.conversation_title_text_size))
                setTypeface(typeface, Typeface.BOLD)
                isSingleLine = true
                // The title fades its truncated end itself, so disable ellipsizing here
                setEllipsize(null)
                gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
            }
        }
        for (view in listOf(titleView, countView, mutedIcon)) {
            view
                .apply { importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO }
                .also(::addView)
        }
        // Children are hidden from accessibility, so this view is read as one node through
        // contentDescription.
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
        updateTitle()
    }

    override fun getAccessibilityClassName(): CharSequence = TextView::class.java.name

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        val maxHeight = View.MeasureSpec.getSize(heightMeasureSpec)
        val childHeightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY)
        // An unspecified width gives the natural text width, which is kept as titleWidth before
        // the title is squeezed.
        val childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        titleView.measure(childWidthSpec, childHeightSpec)
        titleWidth = titleView.measuredWidth
        countView.measure(childWidthSpec, childHeightSpec)

        // The title text takes the width left over by the other views (such as the count),
        // trimmed to a character boundary when it does not fit.
        val mutedIconWidth = if(mutedIcon.visibility == View.VISIBLE) iconSize + iconSpacing else 0
        // The title's share is what the count and icon leave, never below 0, and may shrink
        // further to a character boundary.
        val constrainedWidthSpec =
            MeasureSpec.makeMeasureSpec(
                titleView.computeFittedWidth(
                    (maxWidth - countView.measuredWidth - mutedIconWidth).coerceAtLeast(0)
                ),
                MeasureSpec.EXACTLY,
            )
        titleView.measure(constrainedWidthSpec, childHeightSpec)

        mutedIcon.measure(
            MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY),
        )

        setMeasuredDimension(maxWidth, maxHeight)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val mutedIconSpacing = if(mutedIcon.visibility == View.VISIBLE) iconSize + iconSpacing else 0
        val offsetWidth = titleView.measuredWidth + countView.measuredWidth + mutedIconSpacing
        // Lay out the title text near the center of the parent.
        val viewCenter =
            ((parent as View).width / 2f - left)
        // Largest start that keeps title, count and icon inside this view.
        val minTitleStart = (width - offsetWidth).coerceAtLeast(0)
        val titleStart =
            if (titleWidth > titleView.measuredWidth) {
                minTitleStart
            } else {
                (viewCenter - titleWidth / 2f).toInt().coerceIn(0, minTitleStart)
            }
        titleView.layout(
            titleStart,
            0,
            titleStart + titleView.measuredWidth,
            height,
        )
        countView.layout(
            titleView.right,
            0,
            titleView.right + countView.measuredWidth,
            height,
        )
        if(mutedIcon.visibility == View.VISIBLE){
            val top = (height - iconSize) / 2
            mutedIcon.layout(countView.right + iconSpacing, top, countView.right + iconSpacing + iconSize, top + iconSize)
        }
    }

    private fun updateTitle() {
        val count = memberCount
        // The count shows as "(5)" only when details are enabled and a count is set; otherwise it
        // is empty.
        countView.text =
            if (showConversationDetails && count != null) {
                "($count)"
            } else {
                ""
            }
        mutedIcon.isVisible = showConversationDetails && muted
        contentDescription = buildString {
            append(text)
            append(countView.text)
            if(mutedIcon.isVisible){
                append(' ')
                append(context.getString(R.string.conversation_muted))
            }
        }
        // The count and icon change the space left for the title, so measurement must run again.
        requestLayout()
        invalidate()
    }

    /**
     * A [TextView] variant which exposes the ideal width for text fading at the end.
     */
    private class EllipsizingTextView(context: Context) : AppCompatTextView(context) {
        /**
         * The x position where the text truncation starts, `null` if the text is not truncated.
         */
        private var truncationStart: Float? = null

        private val characterBreaks = BreakIterator.getCharacterInstance()

        private val fadePaint =
            Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN) }

        /**
         * Returns an ideal truncation width for text of up to [availableWidth], cutting only at
         * character boundaries.
         */
        fun computeFittedWidth(availableWidth: Int): Int {
            // Reset first so onDraw never fades text that now fits.
            truncationStart = null
            if (measuredWidth <= availableWidth) {
                return measuredWidth
            }
            // Without a text layout, no positions are known: take the whole space and skip the
            // fade.
            val textLayout = layout ?: return availableWidth
            var iter = characterBreaks
            // Character-instance breaks keep combined characters and emoji sequences whole when
            // cutting.
            iter.setText(text.toString())
            var current = iter.first()
            var next = iter.next()
            while (next != BreakIterator.DONE) {
                val currentX = textLayout.getPrimaryHorizontal(current)
                val nextX = textLayout.getPrimaryHorizontal(next)
                if (nextX > availableWidth) {
                    // Cuts through the middle of the first overflowing character and fades from
                    // its start. Example: currentX 80, nextX 96, availableWidth 90 gives width 88
                    // with the fade from 80.
                    val fitWidth = ceil(currentX + (nextX - currentX) / 2f).toInt()
                    // The character needs to still be drawn at least partially to avoid empty tail
                    // space, it doesn't have to be drawn fully though.
                    if(fitWidth <= availableWidth && fitWidth > currentX){
                        truncationStart = currentX
                        return fitWidth
                    }else {
                        // The midpoint lies past availableWidth, so back up one character.
                        // Example: xB1 80, currentX 88 gives width 84. With no earlier boundary
                        // the title gets zero width.
                        val charBackBy1Pos = iter.preceding(current)
                        if (charBackBy1Pos == BreakIterator.DONE) return 0
                        // if the char fitting is out of the available space or too tiny, let's go back
                        // one position in the iterator
                        val xB1 = textLayout.getPrimaryHorizontal(charBackBy1Pos)
                        truncationStart = xB1
                        return ceil(xB1 + (currentX - xB1) / 2f).toInt().coerceIn(0, availableWidth)
                    }
                }
                current = next
                next = iter.next()
            }
            // No boundary overflowed, so the full space is used without a fade.
            return availableWidth
        }

        override fun onDraw(canvas: Canvas) {
            val truncationStart = truncationStart
            if (truncationStart == null || width == 0) {
                return super.onDraw(canvas)
            }
            // Opaque up to truncationStart, fading to transparent at the right edge; DST_IN
            // applies that alpha to the text.
            fadePaint.shader =
                LinearGradient(
                    truncationStart.coerceAtLeast(0f),
                    0f,
                    width.toFloat(),
                    0f,
                    Color.BLACK,
                    Color.TRANSPARENT,
                    Shader.TileMode.CLAMP,
                )
            // The layer confines DST_IN to this view's own text.
            val count = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
            super.onDraw(canvas)
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), fadePaint)
            canvas.restoreToCount(count)
        }
    }
}
