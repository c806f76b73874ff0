/*
 * Sends the fragment view model's events into a FeedDetailEventCollector.
 */
package com.dx.show.ui.fragments

class EventLauncher(private val fragment: FeedDetailFragment) {
    suspend fun run() {
        fragment.viewModel.events.collect(FeedDetailEventCollector(fragment))
    }
}
