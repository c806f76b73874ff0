/*
 * Flow collector that passes each emitted wallet UI state through UiStateFlowAction's companion to
 * the fragment's render method, one state per emission.
 */
package com.dx.show.ui.fragments

import com.dx.show.app.viewmodel.WalletUiState
import kotlinx.coroutines.flow.FlowCollector

class UiStateCollector(
    private val fragment: WalletFragment
) : FlowCollector<WalletUiState> {

    override suspend fun emit(value: WalletUiState) {
        collectUiState(value)
    }

    private fun collectUiState(state: WalletUiState) {
        UiStateFlowAction.renderUiState(fragment, state)
    }
}
