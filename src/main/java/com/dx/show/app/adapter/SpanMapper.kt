/*
 * Turns one span of the given text into a SpanRange clipped to 0..limit, or returns null when
 * nothing of it remains.
 */
package com.dx.show.app.adapter

import android.text.Spanned

class SpanMapper(
    private val text: CharSequence,
    private val limit: Int,
) : (Any) -> PritaRixMessageAdapter.TypingAnimation.SpanRange? {
    override fun invoke(span: Any): PritaRixMessageAdapter.TypingAnimation.SpanRange? {
        // The text must be Spanned, or the cast throws. For example, with limit 12 a span over
        // 5..20 gives 5..12, while a span over 14..20 gives null.
        val start = (text as Spanned).getSpanStart(span).coerceAtLeast(0)
        val end = (text as Spanned).getSpanEnd(span).coerceAtMost(limit)
        if (start >= end) {
            return null
        }
        return PritaRixMessageAdapter.TypingAnimation.SpanRange(
            type = span.javaClass.name,
            start = start,
            end = end,
            flags = (text as Spanned).getSpanFlags(span)
        )
    }
}
