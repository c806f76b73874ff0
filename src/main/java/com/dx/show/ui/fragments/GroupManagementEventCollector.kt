/*
 * Collects GroupManagementEvent values for GroupManagementFragment, showing each event's message
 * and leaving the screen when the event asks for it.
 */
package com.dx.show.ui.fragments

import com.dx.show.app.viewmodel.GroupManagementViewModel
import kotlinx.coroutines.flow.FlowCollector
import app.toast.ToastHelper

internal class GroupManagementEventCollector(
    private val fragment: GroupManagementFragment
) : FlowCollector<GroupManagementViewModel.GroupManagementEvent> {

    override suspend fun emit(value: GroupManagementViewModel.GroupManagementEvent) {
        handleEvent(value)
    }

    private suspend fun handleEvent(event: GroupManagementViewModel.GroupManagementEvent) {
        // The toast uses the type carried by the event, not a fixed one.
        ToastHelper.showToast(event.message, event.type)
        // Every event shows its toast first; only events with closeManagement set then pop back.
        if (event.closeManagement) {
            fragment.navigateUp()
        }
    }
}
