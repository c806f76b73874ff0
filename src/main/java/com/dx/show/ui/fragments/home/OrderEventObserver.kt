/*
 * Casts the fragment's view model and routes its events flow through an OrderEventCollector.
 */
package com.dx.show.ui.fragments.home

import com.dx.show.app.viewmodel.LifeFlightOrderViewModel

class OrderEventObserver(
    private val fragment: LifeFlightOrderFragment
) {
    suspend fun observe() {
        (fragment.viewModel as LifeFlightOrderViewModel).events.collect(OrderEventCollector(fragment))
    }
}
