/*
 * Feeds every value of the delete-index saved-state key, starting from null, to a
 * DeleteIndexCollector, suspending the calling coroutine while it collects.
 */
package com.dx.show.ui.fragments.home

import androidx.lifecycle.SavedStateHandle

class DeleteIndexObserver(
    private val savedStateHandle: SavedStateHandle,
    private val fragment: LifeFlightOrderFragment
) {
    suspend fun observe() {
        savedStateHandle.getStateFlow<Int?>("life_flight_passenger_form_result_delete_index", null)
            .collect(DeleteIndexCollector(fragment, savedStateHandle))
    }
}
