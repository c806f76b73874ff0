/*
 * Parses a passenger-form result bundle from saved state, sends the index and passenger it holds
 * to the order view model, and then clears the saved-state entry.
 */
package com.dx.show.ui.fragments.home

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import com.dx.show.app.viewmodel.LifeFlightOrderViewModel
import kotlinx.coroutines.flow.FlowCollector

class PassengerResultCollector(
    private val fragment: LifeFlightOrderFragment,
    private val savedStateHandle: SavedStateHandle
) : FlowCollector<Bundle?> {
    override suspend fun emit(value: Bundle?) {
        handleResult(value)
    }

    private suspend fun handleResult(result: Bundle?) {
        // Null is both the initial value and the cleared value, so this check keeps a result from
        // being applied a second time.
        if (result == null) return

        val (index, passenger) = LifeFlightPassengerFormFragment.parsePassengerResult(result)
        
        (fragment.viewModel as LifeFlightOrderViewModel).addPassenger(index, passenger)

        // 清除結果
        savedStateHandle["life_flight_passenger_form_result_passenger"] = null
    }
}
