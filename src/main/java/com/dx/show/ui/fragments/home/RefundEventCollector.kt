/*
 * A FlowCollector that hands each RefundUiEffect to the fragment's renderEffect.
 */
package com.dx.show.ui.fragments.home

import com.dx.show.app.viewmodel.RefundUiEffect

import kotlinx.coroutines.flow.FlowCollector

internal class RefundEventCollector(
    private val fragment: LifeFlightRefundFragment
) : FlowCollector<RefundUiEffect> {

    override suspend fun emit(value: RefundUiEffect) {
        // emit suspends until rendering returns, so the flow delivers the next effect only after
        // this one is handled, one at a time and in order.
        collectEvent(value)
    }

    private suspend fun collectEvent(value: RefundUiEffect) {
        fragment.renderEffect(value)
    }
}
