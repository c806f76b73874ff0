package com.dx.show.ui.fragments.home

import com.dx.show.app.viewmodel.LifePlaneUiState
import com.dx.show.app.viewmodel.LifePlaneViewModel

internal class UiStateCollector(
    private val owner: LifePlaneFragment
) {
    // Collects the shared UI state for as long as the calling coroutine is active.
    suspend operator fun invoke() {
        // Throws ClassCastException if the owner's view model is not a LifePlaneViewModel.
        val viewModel = owner.viewModel as LifePlaneViewModel
        // Each emitted state reaches the owner in emission order.
        viewModel.stateFlow.collect { state ->
            forwardUiState(state)
        }
    }

    private fun forwardUiState(state: LifePlaneUiState) {
        applyUiState(state)
    }

    private fun applyUiState(state: LifePlaneUiState) {
        owner.handleCustomerServicePhoneState(state)
    }
}
