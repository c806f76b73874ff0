/*
 * Collects the fragment's view-model UI state through a fragment-bound
 * ConversationListStateCollector.
 */
package com.dx.show.ui.fragments

internal suspend fun ConversationListFlowCollector(fragment: ConversationListFragment) {
    fragment.viewModel.getUiState().collect(ConversationListStateCollector(fragment))
}
