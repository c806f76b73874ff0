/*
 * Supplies the RecyclerView diffing rules for chat message items, and turns a message's content
 * blocks into one styled CharSequence. layoutSegments builds the plain text with joinSegmentTexts,
 * then places spans at offsets from computeSegmentOffset and measureSegment. Those offset
 * functions must match formatSegment's output character for character: two newlines between
 * blocks, a newline after a code block's language label, and " | " between table cells.
 */
package com.dx.show.app.adapter

import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.BackgroundColorSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import androidx.recyclerview.widget.DiffUtil
import app.model.MessageRole
import app.model.PritaRixMessageItem
import app.moments.model.SocialPostPlaceholder
import com.dx.show.app.core.util.ContentBlock

fun getPritaRixMessageDiffCallback(): DiffUtil.ItemCallback<PritaRixMessageItem> = pritaRixMessageDiffCallback

private fun commonPrefixLength(old: CharSequence, new: CharSequence): Int {
    // Compares only up to the shorter length, so the result is zero if either text is empty or the
    // first characters differ; "abc" and "abd" give 2.
    val max = minOf(old.length, new.length)
    var index = 0
    while (index < max && old[index] == new[index]) {
        index += 1
    }
    return index
}

private val pritaRixMessageDiffCallback = object : DiffUtil.ItemCallback<PritaRixMessageItem>() {
    override fun areItemsTheSame(oldItem: PritaRixMessageItem, newItem: PritaRixMessageItem): Boolean {
        return oldItem.messageId == newItem.messageId
    }

    override fun areContentsTheSame(oldItem: PritaRixMessageItem, newItem: PritaRixMessageItem): Boolean {
        return oldItem == newItem
    }

    // An assistant message that just finished streaming gets a partial rebind instead of a full one.
    override fun getChangePayload(oldItem: PritaRixMessageItem, newItem: PritaRixMessageItem): Any? {
        // Only an assistant message going from streaming to finished yields a payload; every other
        // change returns null, so DiffUtil passes no payload and the item gets a full rebind.
        return if (oldItem.role == MessageRole.ASSISTANT && oldItem.isStreaming && !newItem.isStreaming) {
            SocialPostPlaceholder
        } else {
            null
        }
    }
}

// Length of the text that formatSegment produces for the segment.
private fun measureSegment(segment: ContentBlock): Int {
    return when (segment) {
        is ContentBlock.RichText -> segment.text.length
        is ContentBlock.CodeBlock -> segment.language.ifBlank { "Plain text" }.length + 1 + segment.code.length
        is ContentBlock.Table -> {
            // Each row adds three characters for every " | " between cells, and the rows add two
            // for every "\n\n" between them; rows ["a","bc"] and ["d"] give 6 + 1 + 2 = 9, the
            // length of "a | bc\n\nd".
            segment.rows.sumOf { row ->
                row.sumOf { cell -> cell.length } + ((row.size - 1).coerceAtLeast(0) * 3)
            } + ((segment.rows.size - 1).coerceAtLeast(0) * 2)
        }
    }
}

// Start offset of the segment at targetIndex in the text built by joinSegmentTexts.
private fun computeSegmentOffset(segments: List<ContentBlock>, targetIndex: Int): Int {
    var offset = 0
    repeat(targetIndex) { index ->
        offset += measureSegment(segments[index]) + 2
    }
    return offset
}

private fun formatSegment(segment: ContentBlock): String {
    return when (segment) {
        is ContentBlock.RichText -> segment.text.toString()
        is ContentBlock.CodeBlock -> {
            val language = segment.language.ifBlank { "Plain text" }
            buildString {
                append(language)
                append('\n')
                append(segment.code)
            }
        }
        is ContentBlock.Table -> segment.rows.joinToString(separator = "\n\n") { row ->
            row.joinToString(separator = " | ") { cell -> cell.toString() }
        }
    }
}

private fun joinSegmentTexts(segments: List<ContentBlock>): String {
    return segments.joinToString(separator = "\n\n") { formatSegment(it) }
}

/**
 * The answer's blocks laid out as one text (joinSegmentTexts): a rich-text block keeps its Markdown spans,
 * a code block is set in monospace on a grey ground, a table's header row is bold.
 */
internal fun layoutSegments(segments: List<ContentBlock>): CharSequence {
    val text = SpannableStringBuilder(joinSegmentTexts(segments))
    segments.forEachIndexed { index, segment ->
        val start = computeSegmentOffset(segments, index)
        // With a blank language and code "x=1", the block spans 10 + 1 + 3 = 14 characters, so the
        // grey monospace styling covers the label as well as the code.
        val end = start + measureSegment(segment)
        when (segment) {
            is ContentBlock.RichText -> (segment.text as? Spanned)?.let { TextUtils.copySpansFrom(it, 0, it.length, null, text, start) }
            is ContentBlock.CodeBlock -> {
                text.setSpan(TypefaceSpan("monospace"), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                text.setSpan(BackgroundColorSpan(Color.parseColor("#EEEEEE")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            is ContentBlock.Table -> segment.rows.firstOrNull()?.let { header ->
                val headerEnd = start + header.sumOf { it.length } + (header.size - 1).coerceAtLeast(0) * 3
                text.setSpan(StyleSpan(Typeface.BOLD), start, headerEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }
    return text
}
