/*
 * A stateless function that maps a refund item to its display text through text().
 */
package com.dx.show.ui.fragments.home

internal object ItemDescriber : (LifeFlightRefundFragment.RefundItem) -> CharSequence {

    override fun invoke(item: LifeFlightRefundFragment.RefundItem): CharSequence = item.text()
}
