/*
 * A FlowCollector that hands each FlightRefundUiState to the fragment's renderUiState.
 */
package com.dx.show.ui.fragments.home

import com.dx.show.app.viewmodel.FlightRefundUiState

import kotlinx.coroutines.flow.FlowCollector

internal class RefundStateCollector(
    private val fragment: LifeFlightRefundFragment
) : FlowCollector<FlightRefundUiState> {

    override suspend fun emit(value: FlightRefundUiState) {
        // emit suspends until rendering returns, so states are rendered one at a time in emission
        // order, never in parallel.
        collectState(value)
    }

    private suspend fun collectState(value: FlightRefundUiState) {
        fragment.renderUiState(value)
    }
}
