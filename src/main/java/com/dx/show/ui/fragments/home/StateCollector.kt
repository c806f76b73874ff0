/*
 * Passes each UI state from the flow to the fragment's renderUiState. Because collect waits for
 * each emit to return, states are rendered one at a time in arrival order.
 */
package com.dx.show.ui.fragments.home

import com.dx.show.app.viewmodel.LifeFlightOrderDetailUiState
import kotlinx.coroutines.flow.FlowCollector

class StateCollector(
    private val fragment: LifeFlightOrderDetailFragment
) : FlowCollector<LifeFlightOrderDetailUiState> {
    override suspend fun emit(value: LifeFlightOrderDetailUiState) {
        handleState(value)
    }

    private suspend fun handleState(uiState: LifeFlightOrderDetailUiState) {
        fragment.renderUiState(uiState)
    }
}
