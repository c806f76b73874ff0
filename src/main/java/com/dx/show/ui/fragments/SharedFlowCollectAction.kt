/*
 * Suspends while collecting the view model's UI state, passing each emitted state to a
 * fragment-bound view collector.
 */
package com.dx.show.ui.fragments

internal class SharedFlowCollectAction(
    private val fragment: GroupManagementFragment
) {

    suspend fun run() {
        fragment.viewModel.uiState.collect(ViewStateCollector(fragment))
    }
}
