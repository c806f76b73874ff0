package com.dx.show.ui.fragments.home

import com.dx.show.app.viewmodel.LifeFlightRefundViewModel

internal class RefundStateLoop(
    private val fragment: LifeFlightRefundFragment
) {

    suspend fun run() {
        // The cast throws ClassCastException if the fragment's view model is another type.
        val source = (fragment.viewModel as LifeFlightRefundViewModel).uiState
        source.collect(RefundStateCollector(fragment))
    }
}
