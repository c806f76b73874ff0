/*
 * Applies each emitted UI state to the fragment in order. It first selects the region mapped from
 * the state's region type, then renders the whole state.
 */
package com.dx.show.ui.fragments.home

import com.dx.show.app.viewmodel.LifePlaneCityPickerUiState
import kotlinx.coroutines.flow.FlowCollector

internal class CityStateSink(
    private val fragment: LifePlaneCityPickerFragment,
) : FlowCollector<LifePlaneCityPickerUiState> {
    override suspend fun emit(value: LifePlaneCityPickerUiState) {
        fragment.selectRegion(LifePlaneCityPickerFragment.FlightRegion.from(value.regionType))
        fragment.renderState(value)
    }
}
