/*
 * Waits for a non-empty muted_member_ids result and for the view model to be idle, then clears the
 * entry and opens the mute dialog for those ids.
 */
package com.dx.show.ui.fragments

import androidx.lifecycle.SavedStateHandle
import kotlinx.coroutines.flow.first

class MutedIdsObserver(
    private val handle: SavedStateHandle,
    private val fragment: GroupManagementFragment
) {
    suspend operator fun invoke() {
        handle.getStateFlow<List<String>?>("muted_member_ids", null).collect { ids ->
            if (ids.isNullOrEmpty()) return@collect
            // Wait until no load or action is in progress before handling the result.
            val state = fragment.viewModel.uiState.first {
                !it.isLoading && !it.isActionRunning
            }
            handle.set("muted_member_ids", null)
            // Without permission the ids are discarded, since the entry is already cleared.
            if (state.canManageMute) fragment.openMuteDialog(ids)
        }
    }
}
