/*
 * Reads the start offset of a span range, for use as a selector.
 */
package com.dx.show.app.adapter

object StartProperty : (PritaRixMessageAdapter.TypingAnimation.SpanRange) -> Int {
    override fun invoke(range: PritaRixMessageAdapter.TypingAnimation.SpanRange): Int = range.start
}
