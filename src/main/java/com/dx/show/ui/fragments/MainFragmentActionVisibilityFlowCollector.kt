/*
 * Collects the view model's anchor flow into the subtitle-visibility collector for as long as the
 * flow emits.
 */
package com.dx.show.ui.fragments

import kotlinx.coroutines.CoroutineScope

class MainFragmentActionVisibilityFlowCollector(
    private val fragment: MainFragment
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        fragment.viewModel.anchorFlow
            .collect(MainFragmentActionVisibilityCollector(fragment))
    }
}
