/*
 * Collects the order view model's state flow and hands every emitted state to an
 * OrderStateCollector.
 */
package com.dx.show.ui.fragments.home

import com.dx.show.app.viewmodel.LifeFlightOrderViewModel

class OrderStateObserver(
    private val fragment: LifeFlightOrderFragment
) {
    suspend fun observe() {
        (fragment.viewModel as LifeFlightOrderViewModel).state.collect(OrderStateCollector(fragment))
    }
}
