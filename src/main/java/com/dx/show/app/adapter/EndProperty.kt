/*
 * Reads the end offset of a span range, for use as a selector function.
 */
package com.dx.show.app.adapter

object EndProperty : (PritaRixMessageAdapter.TypingAnimation.SpanRange) -> Int {
    override fun invoke(range: PritaRixMessageAdapter.TypingAnimation.SpanRange): Int = range.end
}
