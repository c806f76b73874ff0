/*
 * Feeds the view model's status flow into the unread-count collector, so each emission updates
 * navState.
 */
package com.dx.show.ui.fragments

import kotlinx.coroutines.CoroutineScope

class MainFragmentInfoFlowCollector(private val fragment: MainFragment) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        fragment.viewModel.statusFlow
            .collect(MainFragmentInfoCollector(fragment))
    }
}
