/*
 * Collects the view model's UI state flow into a new `CityStateSink` for this fragment, suspending
 * until cancelled.
 */
package com.dx.show.ui.fragments.home

internal class CityStateObserver(
    private val fragment: LifePlaneCityPickerFragment,
) {
    suspend fun run() {
        fragment.viewModel.uiStateFlow.collect(CityStateSink(fragment))
    }
}
