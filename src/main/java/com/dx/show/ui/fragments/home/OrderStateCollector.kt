/*
 * Passes each order UI state from the view model's state flow to the fragment for rendering,
 * without filtering or changing it.
 */
package com.dx.show.ui.fragments.home

import com.dx.show.app.viewmodel.FlightOrderUiState
import kotlinx.coroutines.flow.FlowCollector

class OrderStateCollector(
    private val fragment: LifeFlightOrderFragment
) : FlowCollector<FlightOrderUiState> {
    override suspend fun emit(value: FlightOrderUiState) {
        handleState(value)
    }

    private suspend fun handleState(state: FlightOrderUiState) {
        fragment.callRenderState(state)
    }
}
