package com.dx.show.ui.fragments

import com.dx.show.app.viewmodel.SocialDetailViewModel

class DetailStateCollectJob(
    private val fragment: SocialDetailFragment,
) {
    /**
     * Suspends until detailState completes or the calling coroutine is cancelled.
     */
    suspend fun run() {
        (fragment.viewModel as SocialDetailViewModel).uiState.collect(
            DetailStateCollector(fragment),
        )
    }
}
