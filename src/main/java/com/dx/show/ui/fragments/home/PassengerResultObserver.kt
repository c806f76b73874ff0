/*
 * Watches the passenger-result saved-state key, starting from null, and sends each bundle to a
 * PassengerResultCollector; collecting suspends the calling coroutine.
 */
package com.dx.show.ui.fragments.home

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle

class PassengerResultObserver(
    private val savedStateHandle: SavedStateHandle,
    private val fragment: LifeFlightOrderFragment
) {
    suspend fun observe() {
        savedStateHandle.getStateFlow<Bundle?>("life_flight_passenger_form_result_passenger", null)
            .collect(PassengerResultCollector(fragment, savedStateHandle))
    }
}
