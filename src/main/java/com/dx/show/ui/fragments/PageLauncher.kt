/*
 * Sends the history view model's UI states into a PageCollector bound to the fragment.
 */
package com.dx.show.ui.fragments

import com.dx.show.app.viewmodel.HistoryViewModel

class PageLauncher(
    private val historyViewModel: HistoryViewModel,
    private val fragment: FeedDetailFragment
) {
    suspend fun run() {
        historyViewModel.uiState.collect(PageCollector(fragment))
    }
}
