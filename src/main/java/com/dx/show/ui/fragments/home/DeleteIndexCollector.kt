/*
 * Removes a passenger from the order view model when a delete index arrives through saved state,
 * then resets that saved-state entry.
 */
package com.dx.show.ui.fragments.home

import androidx.lifecycle.SavedStateHandle
import com.dx.show.app.viewmodel.LifeFlightOrderViewModel
import kotlinx.coroutines.flow.FlowCollector

class DeleteIndexCollector(
    private val fragment: LifeFlightOrderFragment,
    private val savedStateHandle: SavedStateHandle
) : FlowCollector<Int?> {
    override suspend fun emit(value: Int?) {
        handleDeleteIndex(value)
    }

    private suspend fun handleDeleteIndex(index: Int?) {
        // Null is both the starting value and the reset value, so a cleared entry stops here and
        // the same passenger is not removed twice.
        if (index == null) return

        (fragment.viewModel as LifeFlightOrderViewModel).removePassenger(index)

        // 清除結果
        savedStateHandle["life_flight_passenger_form_result_delete_index"] = null
    }
}
