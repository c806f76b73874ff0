/*
 * Suspends while collecting the view model's event stream, handing each emitted event to a
 * fragment-bound collector.
 */
package com.dx.show.ui.fragments

internal class EventFlowObserver(
    private val fragment: GroupManagementFragment
) {

    suspend fun observe() {
        fragment.viewModel.events.collect(GroupManagementEventCollector(fragment))
    }
}
