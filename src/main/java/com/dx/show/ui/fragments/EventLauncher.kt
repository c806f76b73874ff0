package com.dx.show.ui.fragments

import com.dx.show.app.viewmodel.FeedDetailViewModel

class EventLauncher(private val fragment: FeedDetailFragment) {
    /**
     * Suspends while collecting; events are handled one at a time, in order.
     */
    suspend fun run() {
        (fragment.viewModel as FeedDetailViewModel).events.collect(FeedDetailEventCollector(fragment))
    }
}
