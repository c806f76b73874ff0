package com.dx.show.ui.fragments

import com.dx.show.app.core.ext.dismissFragmentLoading
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

// Shows the loading dialog while an action or a report is running; always hides it when collection ends.
suspend fun ConversationSettingsFragment.commonCollectBusyState() {
    try {
        // Either flag keeps the dialog up. distinctUntilChanged stops unrelated state changes from
        // re-showing or re-dismissing it.
        viewModel.uiState
            .map { it.isActionRunning || it.isReporting }
            .distinctUntilChanged()
            .collect(BusyStateCollector(this))
    } finally {
        dismissFragmentLoading()
    }
}
