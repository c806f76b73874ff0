/*
 * Adapts the fragment's refundPassengerFallbackText to an (Int) -> String function, passing the
 * index through unchanged.
 */
package com.dx.show.ui.fragments.home

internal class FallbackTextReferenceAlt(
    private val receiver: LifeFlightRefundFragment
) : (Int) -> String {

    override fun invoke(index: Int): String = receiver.refundPassengerFallbackText(index)
}
