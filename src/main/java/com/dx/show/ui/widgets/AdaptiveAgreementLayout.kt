/*
 * Shrinks the text of the layout's plain text children so that they fit, each on one line, in the
 * width the layout is offered, alongside its other children. Text sizes are recorded once, after
 * inflation or lazily on the first measure, and kept as the baseline. Each measure pass therefore
 * scales from the recorded sizes and does not compound earlier shrinks. Each onMeasure finds one
 * factor from the padding, margins, non-text children and the texts measured at their base size.
 * It applies that factor to every recorded view and then lets LinearLayout measure as usual.
 */
package com.dx.show.ui.widgets

import android.content.Context
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.math.abs

class AdaptiveAgreementLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Base text size in pixels for each recorded view. Views that were GONE when sizes were
     * recorded, or that were added after, are absent and keep whatever size they already have.
     */
    private val originalSizes = mutableMapOf<TextView, Float>()

    override fun onFinishInflate() {
        super.onFinishInflate()
        captureTextSizes()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Sizes change before super.onMeasure so the children are measured with the scaled text.
        applyTextScale(widthMeasureSpec)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    private fun captureTextSizes() {
        originalSizes.clear()
        forEachTextView { textView ->
            originalSizes[textView] = textView.textSize
            // Text is kept to one line, so width, not wrapping, decides whether it fits.
            textView.maxLines = 1
        }
    }

    private fun applyTextScale(widthMeasureSpec: Int) {
        if (originalSizes.isEmpty()) {
            captureTextSizes()
        }
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val availableWidth = MeasureSpec.getSize(widthMeasureSpec)
        // With no width bound (UNSPECIFIED) or a zero width the factor is 1, which restores the
        // recorded sizes.
        val factor = if (widthMode != MeasureSpec.UNSPECIFIED && availableWidth > 0) {
            computeScaleFactor(availableWidth)
        } else {
            1f
        }
        originalSizes.forEach { (textView, originalSize) ->
            val targetSize = originalSize * factor
            // Views already within half a pixel of the target are skipped, so repeated measure
            // passes do not set the same size again.
            if (abs(textView.textSize - targetSize) > 0.5f) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetSize)
            }
        }
    }

    // Ratio by which the text views must shrink to fit the width, kept between 0.76 and 1.
    private fun computeScaleFactor(widthLimit: Int): Float {
        val paddingH = paddingLeft + paddingRight
        var occupiedWidth = paddingH
        var textWidth = 0f
        for (index in 0 until childCount) {
            // GONE children add neither width nor margins.
            val child = getChildAt(index)?.takeIf { it.visibility != View.GONE } ?: continue
            val params = child.layoutParams as? MarginLayoutParams
            occupiedWidth += (params?.leftMargin ?: 0) + (params?.rightMargin ?: 0)
            // A CheckBox is a TextView, but it is counted like any other fixed-width child rather
            // than as scalable text.
            if (child is TextView && child !is CheckBox) {
                val baseSize = originalSizes[child] ?: child.textSize
                textWidth += child.compoundPaddingLeft + child.compoundPaddingRight
                // A copy of the view's paint set to the base size, so the text is measured
                // unscaled without changing the paint used for drawing.
                val textPaint = TextPaint(child.paint).apply { textSize = baseSize }
                val text = child.text?.toString().orEmpty()
                textWidth += textPaint.measureText(text)
            } else {
                occupiedWidth += measureChildWidth(child)
            }
        }
        if (textWidth <= 0f) {
            return 1f
        }
        val remaining = widthLimit - occupiedWidth
        if (remaining <= 0) {
            return 0.76f
        }
        // Example: a width of 300 with 100 occupied and 250 of text gives 200 / 250 = 0.8; 400 of
        // text would give 0.5, which is raised to 0.76.
        val ratio = remaining / textWidth
        return ratio.coerceIn(0.76f, 1f)
    }

    private fun forEachTextView(action: (TextView) -> Unit) {
        for (index in 0 until childCount) {
            val child = getChildAt(index) ?: continue
            if (child is TextView && child !is CheckBox && child.visibility != View.GONE) {
                action(child)
            }
        }
    }

    private fun measureChildWidth(child: View): Int {
        val exactly = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        val params = child.layoutParams
        // A positive fixed width is used as it is; MATCH_PARENT and WRAP_CONTENT are negative and
        // fall through to measuring.
        if (params.width > 0) {
            return params.width
        }
        // Both specs are UNSPECIFIED, so the child reports its natural width.
        measureChild(child, exactly, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        return child.measuredWidth
    }
}
