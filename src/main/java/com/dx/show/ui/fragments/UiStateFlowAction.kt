/*
 * Collects the wallet view model's UI state flow and renders each state on the fragment; collect
 * suspends until the flow completes or the calling coroutine is cancelled.
 */
package com.dx.show.ui.fragments

import com.dx.show.app.viewmodel.WalletUiState
import com.dx.show.app.viewmodel.WalletViewModel
import kotlinx.coroutines.CoroutineScope

class UiStateFlowAction(
    private val fragment: WalletFragment
) : suspend (CoroutineScope) -> Unit {

    /**
     * The as cast throws ClassCastException when viewModel is not a WalletViewModel.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        (fragment.viewModel as WalletViewModel)
            .uiStateFlow()
            .collect(UiStateCollector(fragment))
    }

    companion object {
        /**
         * UiStateCollector calls this; it and applyUiState both end in fragment.render.
         */
        fun renderUiState(fragment: WalletFragment, state: WalletUiState) {
            applyUiState(fragment, state)
        }

        fun applyUiState(fragment: WalletFragment, state: WalletUiState) {
            fragment.render(state)
        }
    }
}
