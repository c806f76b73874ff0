/*
 * Adapter collector that reduces each UI state to one boolean, true while loading or while an
 * action runs, and forwards it downstream.
 */
package com.dx.show.ui.fragments

import com.dx.show.app.viewmodel.GroupManagementViewModel
import kotlinx.coroutines.flow.FlowCollector

internal class BooleanMappingCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<GroupManagementViewModel.GroupManagementUiState> {

    override suspend fun emit(value: GroupManagementViewModel.GroupManagementUiState) {
        collector.emit(value.isLoading || value.isActionRunning)
    }
}
