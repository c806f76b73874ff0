/*
 * Shows a trimmed description in at most three lines and, when it overflows or TopicHighlighter
 * reports a topic, ends it with a tappable expand token. setContent stores the text, sets the
 * initial content and resets the cached width. onMeasure then builds a StaticLayout at the current
 * text width, cuts on a character boundary outside any ReplacementSpan, and steps back until text
 * plus token fits on the cut line. Tapping the token passes the full text to the stored callback.
 * Truncation is recomputed only when the text width changes.
 */
package com.dx.show.ui.widgets

import android.content.Context
import android.graphics.Typeface
import android.icu.text.BreakIterator
import android.text.Layout
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextDirectionHeuristics
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ImageSpan
import android.text.style.ReplacementSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatTextView
import androidx.compose.runtime.internal.StabilityInferred
import app.resources.AppResources

@StabilityInferred(parameters = 0)
class PlaybackDescriptionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var fullText = ""
    private var onExpand: ((String) -> Unit)? = null
    private var displayText: CharSequence = ""
    /**
     * -1 never equals a real width, so the next onMeasure always recomputes the truncation.
     */
    private var lastWidth = -1
    /**
     * When true, the token is shown even if the whole text fits in three lines.
     */
    private var expandable = false

    init {
        maxLines = 3
        ellipsize = null
        // A zero (transparent) highlight keeps a pressed link from being tinted.
        highlightColor = 0
    }

    fun setContent(value: String, onExpand: (String) -> Unit) {
        fullText = value.trim()
        displayText = TopicHighlighter.linkify(this, fullText)
        expandable = TopicHighlighter.containsTopic(fullText)
        this.onExpand = onExpand
        // Forces a new truncation even if the view keeps its previous width.
        lastWidth = -1
        // Text that is empty after trimming hides the view.
        visibility = if (fullText.isNotEmpty()) VISIBLE else GONE
        applyContent(displayText, showExpand = false)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val textWidth = measuredWidth - compoundPaddingLeft - compoundPaddingRight
        // Skips non-positive widths and repeat passes at an unchanged width; the text set below
        // does not trigger another truncation.
        if (textWidth <= 0 || textWidth == lastWidth) return

        lastWidth = textWidth
        val layout = buildLayout(displayText, textWidth)

        // Text that fits and has no topic is shown as is, with no link handling.
        if (!expandable && layout.lineCount <= 3) {
            applyContent(displayText, showExpand = false)
        } else {
            // The layout is capped at four lines, so a line count of 4 means overflow. Example: 4
            // lines gives limit 3 and a bold token; 2 lines with a topic gives limit 2 and an
            // arrow image.
            val limit = layout.lineCount.coerceAtMost(3)
            val showArrow = expandable && layout.lineCount <= 3

            // Cut on a character boundary so that no character is split.
            val bi = BreakIterator.getCharacterInstance(textLocale).apply {
                setText(displayText.toString())
            }
            // Starts from the end of the last allowed visible line, moved back to a character
            // boundary and then out of any straddling replacement span.
            var boundary = snapToSpanStart(
                layout.getLineVisibleEnd(limit - 1)
                    .coerceAtMost(displayText.length)
                    .let { if (bi.isBoundary(it)) it else bi.preceding(it) }
            )
            var result = buildTruncatedText(boundary, showArrow)

            // Step back one character at a time until the truncation fits.
            // preceding() only ever moves further back, so the loop terminates.
            while (boundary > 0 && !fitsInLines(result, boundary, textWidth, limit)) {
                // preceding() returns -1 at the start, which is clamped to 0.
                boundary = snapToSpanStart(bi.preceding(boundary).coerceAtLeast(0))
                result = buildTruncatedText(boundary, showArrow)
            }
            applyContent(result, showExpand = true)
        }

        // Measure once more with the final content.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * The cut must never land inside a ReplacementSpan. If it would, the
     * text is cut on the left edge of the affected span instead.
     */
    private fun snapToSpanStart(end: Int): Int {
        val spanned = displayText as? Spanned ?: return end
        // getSpans also returns spans that only touch the offset, so only spans strictly
        // straddling it count. Example: a span over 10..15 moves a cut at 12 to 10 but leaves a
        // cut at 15 unchanged.
        return spanned.getSpans(end, end, ReplacementSpan::class.java)
            .filter { spanned.getSpanStart(it) < end && spanned.getSpanEnd(it) > end }
            .minOfOrNull { spanned.getSpanStart(it) }
            ?: end
    }

    private fun buildTruncatedText(end: Int, showArrow: Boolean): CharSequence {
        // Trailing whitespace is dropped so the ellipsis follows the last visible character.
        val builder = SpannableStringBuilder(displayText.subSequence(0, end).trimEnd())
        // The ellipsis is added only when text was actually removed.
        builder.append(if (end < displayText.length) "… " else " ")
        return appendExpandLink(builder, showArrow)
    }

    /**
     * Checks that the truncation fits within the line limit and that the
     * expand token starts and ends on the same line as the cut point of
     * the text.
     */
    private fun fitsInLines(
        result: CharSequence,
        boundary: Int,
        textWidth: Int,
        limit: Int
    ): Boolean {
        val resultLayout = buildLayout(result, textWidth)
        if (resultLayout.lineCount > limit) return false

        // Index of the last kept non-whitespace character; with no text left, the candidate is
        // rejected.
        val cutIndex = displayText.subSequence(0, boundary).trimEnd().lastIndex
        if (cutIndex < 0) return false
        val cutLine = resultLayout.getLineForOffset(cutIndex)
        // The token is always appended last, so its start follows from its string length.
        val tokenStart = result.length - context
            .getString(AppResources.ResourceIds2.resourceUpperMd)
            .length
        return resultLayout.getLineForOffset(tokenStart) == cutLine &&
            resultLayout.getLineForOffset(result.lastIndex) == cutLine
    }

    private fun buildLayout(text: CharSequence, width: Int): StaticLayout {
        // Uses the view's own paint, spacing, padding and break settings so line counts match what
        // the TextView draws.
        return StaticLayout.Builder.obtain(text, 0, text.length, paint, width)
            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .setTextDirection(
                if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                    TextDirectionHeuristics.FIRSTSTRONG_RTL
                } else {
                    TextDirectionHeuristics.FIRSTSTRONG_LTR
                }
            )
            .setIncludePad(includeFontPadding)
            .setLineSpacing(lineSpacingExtra, lineSpacingMultiplier)
            .setBreakStrategy(breakStrategy)
            .setHyphenationFrequency(hyphenationFrequency)
            .setMaxLines(4)
            .build()
    }

    private fun applyContent(content: CharSequence, showExpand: Boolean) {
        text = content
        // Taps reach the ClickableSpan only while a movement method is set.
        movementMethod = if (showExpand) LinkMovementMethod.getInstance() else null
        isClickable = showExpand
        isFocusable = showExpand
        isLongClickable = false
    }

    private fun appendExpandLink(
        builder: SpannableStringBuilder,
        showArrow: Boolean
    ): CharSequence {
        val start = builder.length
        builder.append(context.getString(AppResources.ResourceIds2.resourceUpperMd))
        if (showArrow) {
            AppCompatResources.getDrawable(
                context,
                AppResources.DrawableIds.drawableLowerL1
            )?.let {
                // The arrow is a square whose side is the text size in pixels.
                val size = textSize.toInt()
                it.setBounds(0, 0, size, size)
                builder.setSpan(
                    ImageSpan(it, ImageSpan.ALIGN_BASELINE),
                    start,
                    builder.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        } else {
            // Without an arrow, the token text is drawn in bold.
            builder.setSpan(
                StyleSpan(Typeface.BOLD),
                start,
                builder.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        // The click span covers the token whether it is drawn as text or as an image.
        builder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                onExpand?.invoke(fullText)
            }

            override fun updateDrawState(ds: TextPaint) {
                // The token takes the resource colour and is never underlined.
                ds.color = context.getColor(AppResources.ColorIds.colorUpperF)
                ds.isUnderlineText = false
            }
        }, start, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return builder
    }

    companion object
}
