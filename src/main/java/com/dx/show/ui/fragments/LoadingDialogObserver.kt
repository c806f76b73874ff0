/*
 * Keeps the fragment's loading indicator in step with the UI state's busy flags while this
 * coroutine collects.
 */
package com.dx.show.ui.fragments

import com.dx.show.app.core.ext.dismissFragmentLoading
import kotlinx.coroutines.flow.distinctUntilChanged

internal class LoadingDialogObserver(
    private val fragment: GroupManagementFragment
) {

    suspend fun observe() {
        try {
            DistinctBooleanFlow(fragment.viewModel.uiState)
                .distinctUntilChanged()
                .collect(LoadingDialogCollector(fragment))
        } finally {
            // Runs when collection ends or is cancelled, so an indicator shown earlier is
            // dismissed.
            fragment.dismissFragmentLoading()
        }
    }
}
