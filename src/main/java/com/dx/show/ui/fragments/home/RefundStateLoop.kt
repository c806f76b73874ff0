/*
 * Collects the view model's uiState flow into a new RefundStateCollector, suspending for as long
 * as the flow stays active.
 */
package com.dx.show.ui.fragments.home

internal class RefundStateLoop(
    private val fragment: LifeFlightRefundFragment
) {

    suspend fun run() {
        val source = fragment.viewModel.uiState
        source.collect(RefundStateCollector(fragment))
    }
}
