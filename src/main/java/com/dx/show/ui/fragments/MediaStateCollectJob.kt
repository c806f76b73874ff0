/*
 * Collects the view model's state for as long as its coroutine runs, handing each value to
 * MediaStateCollector.
 */
package com.dx.show.ui.fragments

class MediaStateCollectJob(
    private val fragment: SocialPostPublishFragment
) {
    suspend operator fun invoke() {
        fragment.viewModel.state.collect(MediaStateCollector(fragment))
    }
}
