/*
 * Finds hashtag-style topics in text and turns them into bold spans that can also be clicked.
 * linkify first builds emoji text through EmojiHelper. For each topic match it then adds a bold
 * span and, when a listener is given, a click span that passes the topic name without its hash
 * sign.
 */
package com.dx.show.ui.widgets

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import com.dx.show.app.core.util.EmojiHelper
import app.resources.ColorIds
import kotlin.text.MatchResult
import kotlin.text.Regex

/**
 * 话题解析与高亮工具类
 */
object TopicHighlighter {
    /**
     * Matches an ASCII or full-width hash sign followed by one or more letters, combining marks,
     * digits or underscores. In "#cat_1 hi" it matches "#cat_1" with group 1 "cat_1"; a lone "#"
     * matches nothing.
     */
    private val topicPattern = Regex("""[#＃]([\p{L}\p{M}\p{N}_]+)""")

    fun containsTopic(text: String): Boolean = topicPattern.containsMatchIn(text)

    fun linkify(
        view: TextView,
        text: String,
        topicClickListener: ((String) -> Unit)? = null
    ): CharSequence {
        val emojiContent = EmojiHelper.buildEmojiText(view.context, text, view.lineHeight)
        val spannable = SpannableStringBuilder(emojiContent)
        topicPattern.findAll(text).forEach { match ->
            val start = match.range.first
            // range.last is inclusive, so one is added for the exclusive span end: "#cat_1" at the
            // start gives 0 until 6.
            val end = match.range.last + 1
            spannable.setSpan(
                StyleSpan(Typeface.BOLD),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            if (topicClickListener != null) {
                spannable.setSpan(
                    TopicClickSpan(topicClickListener, match, view),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        return spannable
    }

    private class TopicClickSpan(
        private val topicClickListener: (String) -> Unit,
        private val match: MatchResult,
        private val view: TextView
    ) : ClickableSpan() {

        override fun onClick(widget: View) {
            // Group 1 excludes the hash sign, so the listener receives "cat_1".
            topicClickListener(match.groupValues[1])
        }

        override fun updateDrawState(ds: TextPaint) {
            // Topic text takes the highlight color and no underline instead of the default link
            // styling.
            ds.color = view.context.getColor(ColorIds.topicHighlight)
            ds.isUnderlineText = false
        }
    }
}
