package com.dx.show.ui.fragments.home

/**
 * Suspends until events completes or the calling coroutine is cancelled.
 */
suspend fun LifeFlightOrderDetailFragment.UiEventJob() {
    viewModel.events.collect(UiEventCollector(this))
}
