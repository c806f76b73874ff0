/*
 * Suspends while collecting the view model's uiState, giving each emitted state to a
 * DetailStateCollector.
 */
package com.dx.show.ui.fragments

class DetailStateCollectJob(
    private val fragment: SocialDetailFragment,
) {
    suspend fun run() {
        fragment.viewModel.uiState.collect(
            DetailStateCollector(fragment),
        )
    }
}
