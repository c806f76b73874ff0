/*
 * Collects the view model's uiState into StateCollector, suspending until collection ends or is
 * cancelled.
 */
package com.dx.show.ui.fragments.home

suspend fun LifeFlightOrderDetailFragment.StateCollectJob() {
    viewModel.uiState.collect(StateCollector(this))
}
