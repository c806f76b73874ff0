/*
 * Reads the span class name that a SpanRange stores as its type.
 */
package com.dx.show.app.adapter

object TypeProperty : (PritaRixMessageAdapter.TypingAnimation.SpanRange) -> String {
    override fun invoke(range: PritaRixMessageAdapter.TypingAnimation.SpanRange): String = range.type
}
