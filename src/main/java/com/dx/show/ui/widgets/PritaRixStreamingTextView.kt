/*
 * A text view whose height only grows while its text changes at a fixed width. Each measure pass
 * records the tallest measured height. getSuggestedMinimumHeight returns that height as a lower
 * bound for later passes. A different width spec, or a call to reset(), clears the record so the
 * view can shrink again.
 */
package com.dx.show.ui.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.compose.runtime.internal.StabilityInferred
import kotlin.math.max

@StabilityInferred(parameters = 0)
open class PritaRixStreamingTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle,
) : AppCompatTextView(context, attrs, defStyleAttr) {

    companion object

    private var lastWidthSpec = Int.MIN_VALUE
    private var maxMeasuredHeight = 0
    private var maxLineCount = 0

    /**
     * Call this before showing new content. It forgets the recorded maxima and requests layout, so
     * the next measure starts from the text's own height.
     */
    fun reset() {
        maxMeasuredHeight = 0
        maxLineCount = 0
        lastWidthSpec = Int.MIN_VALUE
        requestLayout()
    }

    // Never report less than the tallest height seen so far, so streamed text does not make the view shrink.
    override fun getSuggestedMinimumHeight(): Int {
        return max(super.getSuggestedMinimumHeight(), maxMeasuredHeight)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The spec holds both mode and size. A new one can change line wrapping, so the old height
        // no longer applies.
        if (lastWidthSpec != widthMeasureSpec) {
            lastWidthSpec = widthMeasureSpec
            maxMeasuredHeight = 0
            maxLineCount = 0
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Empty text leaves the recorded maxima unchanged.
        if (text.isEmpty()) {
            return
        }

        val currentLineCount = layout?.lineCount ?: 0
        // Only keeps the largest values seen: heights 40, 80, 60 leave maxMeasuredHeight at 80.
        if (currentLineCount > maxLineCount || measuredHeight > maxMeasuredHeight) {
            maxLineCount = max(maxLineCount, currentLineCount)
            maxMeasuredHeight = max(maxMeasuredHeight, measuredHeight)
        }
    }
}
