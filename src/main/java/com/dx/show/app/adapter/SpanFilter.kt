/*
 * Accepts only AlphaSpan instances, for filtering a text's spans.
 */
package com.dx.show.app.adapter

object SpanFilter : (Any) -> Boolean {
    override fun invoke(span: Any): Boolean {
        return span is PritaRixMessageAdapter.TypingAnimation.AlphaSpan
    }
}
