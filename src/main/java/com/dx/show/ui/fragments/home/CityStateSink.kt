package com.dx.show.ui.fragments.home

import com.dx.show.app.viewmodel.CityPickerUiState
import kotlinx.coroutines.flow.FlowCollector

internal class CityStateSink(
    private val fragment: LifePlaneCityPickerFragment,
) : FlowCollector<CityPickerUiState> {
    override suspend fun emit(value: CityPickerUiState) {
        // The region tab is selected before the rest of the state is rendered, on every emission.
        fragment.selectRegion(LifePlaneCityPickerFragment.FlightRegion.from(value.regionType))
        fragment.renderState(value)
    }
}
