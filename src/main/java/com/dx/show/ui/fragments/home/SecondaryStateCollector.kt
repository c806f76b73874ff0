/*
 * Passes each layout state from the flow to the fragment's renderLayoutState. Because collect
 * waits for each emit to return, states are rendered one at a time in the order they arrive.
 */
package com.dx.show.ui.fragments.home

import com.dx.show.app.viewmodel.LifeFlightOrderDetailLayoutState
import kotlinx.coroutines.flow.FlowCollector

class SecondaryStateCollector(
    private val fragment: LifeFlightOrderDetailFragment
) : FlowCollector<LifeFlightOrderDetailLayoutState> {
    override suspend fun emit(value: LifeFlightOrderDetailLayoutState) {
        handleLayoutState(value)
    }

    private suspend fun handleLayoutState(layoutState: LifeFlightOrderDetailLayoutState) {
        fragment.renderLayoutState(layoutState)
    }
}
