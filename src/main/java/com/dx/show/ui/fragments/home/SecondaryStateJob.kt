/*
 * Collects the view model's detailState into SecondaryStateCollector, suspending until collection
 * ends or is cancelled.
 */
package com.dx.show.ui.fragments.home

suspend fun LifeFlightOrderDetailFragment.SecondaryStateJob() {
    viewModel.detailState.collect(SecondaryStateCollector(this))
}
