/*
 * Feeds the view model's feature-enabled flow into the visibility collector, which shows or hides
 * the glass and loads it on demand.
 */
package com.dx.show.ui.fragments

import kotlinx.coroutines.CoroutineScope

class MainFragmentViewModelFlowCollector(private val fragment: MainFragment) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        fragment.viewModel.featureEnabledFlow
            .collect(MainFragmentVisibilityCollector(fragment))
    }
}
