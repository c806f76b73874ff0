package com.dx.show.ui.fragments

import com.dx.show.app.viewmodel.FeedDetailViewModel

class ViewStateLauncher(private val fragment: FeedDetailFragment) {
    /**
     * Suspends while collecting; throws ClassCastException if viewModel is not a
     * FeedDetailViewModel.
     */
    suspend fun run() {
        (fragment.viewModel as FeedDetailViewModel).uiState.collect(FeedDetailViewStateCollector(fragment))
    }
}
