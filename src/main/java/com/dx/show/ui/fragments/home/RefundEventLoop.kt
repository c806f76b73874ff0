/*
 * Collects the view model's events flow into a new RefundEventCollector, suspending for as long as
 * the flow stays active.
 */
package com.dx.show.ui.fragments.home

internal class RefundEventLoop(
    private val fragment: LifeFlightRefundFragment
) {

    suspend fun run() {
        val source = fragment.viewModel.events
        source.collect(RefundEventCollector(fragment))
    }
}
