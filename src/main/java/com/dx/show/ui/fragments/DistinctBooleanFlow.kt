package com.dx.show.ui.fragments

import com.dx.show.app.viewmodel.GroupManagementViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps each state to whether the loading dialog should be shown.
internal class DistinctBooleanFlow(
    private val flow: Flow<GroupManagementViewModel.GroupManagementUiState>
) : Flow<Boolean> {

    /**
     * Does not drop repeats itself; LoadingDialogObserver applies distinctUntilChanged after this
     * mapping.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(BooleanMappingCollector(collector))
    }
}
