/*
 * Starts ten sibling coroutines in the given scope. Each one collects a settings, view-model or
 * session flow, and each flow feeds navState, the drafts or the dialog on its own.
 */
package com.dx.show.ui.fragments

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class MainFragmentLaunchCollectors(private val fragment: MainFragment) :
    suspend (CoroutineScope) -> Unit {
    /**
     * Returns as soon as all ten are launched. The collectors run until the scope is cancelled or
     * their flows complete, and a collector waiting on its flow does not hold up the others.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        scope.launch { MainFragmentCombinedFlowCollector(fragment).invoke(this) }
        scope.launch { MainFragmentStatusFlowCollector(fragment).invoke(this) }
        scope.launch { MainFragmentIntFlowCollectorOne(fragment).invoke(this) }
        scope.launch { MainFragmentIntFlowCollectorTwo(fragment).invoke(this) }
        scope.launch { MainFragmentIntFlowCollectorThree(fragment).invoke(this) }
        scope.launch { MainFragmentIntFlowCollectorFour(fragment).invoke(this) }
        scope.launch { MainFragmentIntFlowCollectorFive(fragment).invoke(this) }
        scope.launch { MainFragmentInfoFlowCollector(fragment).invoke(this) }
        scope.launch { MainFragmentActionVisibilityFlowCollector(fragment).invoke(this) }
        scope.launch { MainFragmentViewModelFlowCollector(fragment).invoke(this) }
    }
}
