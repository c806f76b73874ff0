/*
 * Handles user ids placed in the saved-state handle under selected_user_ids: once the UI state is
 * neither loading nor busy, it clears the key and asks the view model to add those members.
 */
package com.dx.show.ui.fragments

import androidx.lifecycle.SavedStateHandle
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first

class SelectedUserIdsCollector(
    private val fragment: ConversationSettingsFragment,
    private val handle: SavedStateHandle
) : FlowCollector<List<String>?> {
    override suspend fun emit(value: List<String>?) {
        collectSelectedUserIds(value)
    }

    suspend fun collectSelectedUserIds(memberIds: List<String>?) {
        if (memberIds != null && memberIds.isNotEmpty()) {
            // Wait until the screen is neither loading nor running another action.
            fragment.viewModel.uiState.first { state ->
                !state.isLoading && !state.isActionRunning
            }
            // Resetting to null marks the result as consumed; the null that follows fails the
            // check above.
            handle["selected_user_ids"] = null as List<String>?
            fragment.viewModel.addMembers(memberIds)
        }
    }
}
