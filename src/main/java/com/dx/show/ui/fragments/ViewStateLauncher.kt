/*
 * Sends the fragment view model's UI states into a FeedDetailViewStateCollector.
 */
package com.dx.show.ui.fragments

class ViewStateLauncher(private val fragment: FeedDetailFragment) {
    /**
     * Suspends while collecting.
     */
    suspend fun run() {
        fragment.viewModel.uiState.collect(FeedDetailViewStateCollector(fragment))
    }
}
