/*
 * Collects the view model's event flow into `CityEventSink` until the calling coroutine is
 * cancelled.
 */
package com.dx.show.ui.fragments.home

internal class CityEventObserver(
    private val fragment: LifePlaneCityPickerFragment,
) {
    suspend fun run() {
        fragment.viewModel.eventFlow.collect(CityEventSink)
    }
}
