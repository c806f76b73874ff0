package com.dx.show.ui.fragments.home

import com.dx.show.app.viewmodel.LifeFlightRefundViewModel

internal class RefundEventLoop(
    private val fragment: LifeFlightRefundFragment
) {

    suspend fun run() {
        val source = (fragment.viewModel as LifeFlightRefundViewModel).events
        // Suspends until the events flow completes or the coroutine is cancelled.
        source.collect(RefundEventCollector(fragment))
    }
}
