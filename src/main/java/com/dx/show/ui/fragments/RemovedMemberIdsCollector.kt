/*
 * Reacts to member ids that another screen writes into the saved-state handle under
 * result_removed_member_ids. For a non-empty list it waits until the view model's UI state is
 * idle. It then clears the key so the result is used once, and shows a confirm dialog whose
 * positive action removes those members.
 */
package com.dx.show.ui.fragments

import androidx.lifecycle.SavedStateHandle
import app.resources.ResourceIds
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first

class RemovedMemberIdsCollector(
    private val fragment: ConversationSettingsFragment,
    private val handle: SavedStateHandle
) : FlowCollector<List<String>?> {
    override suspend fun emit(value: List<String>?) {
        collectRemovedMemberIds(value)
    }

    suspend fun collectRemovedMemberIds(memberIds: List<String>?) {
        // Null or empty lists are ignored, including the null written back below.
        if (memberIds != null && memberIds.isNotEmpty()) {
            // Wait until the screen is neither loading nor running another action.
            fragment.viewModel.uiState.first { state ->
                !state.isLoading && !state.isActionRunning
            }
            // Clearing the key makes the state flow emit null, which this collector skips, so the
            // same result does not raise a second dialog.
            handle["result_removed_member_ids"] = null as List<String>?
            val message: String = fragment.getString(ResourceIds.removeMembersConfirmMessage, memberIds.size)
            val positiveText: String = fragment.getString(ResourceIds.removeMembersConfirmText)
            fragment.showConfirmDialog(message, positiveText) {
                fragment.viewModel.removeMembers(memberIds)
            }
        }
    }
}
