/*
 * Collects a list of user ids stored under the given key in the SavedStateHandle, waits until the
 * fragment's view model is neither loading nor running an action, then clears the entry and acts
 * according to the key. Added ids become administrators at once, while removed ids and a new owner
 * each need a confirmed dialog first. Clearing to null means the next emission is skipped, so each
 * result is handled once.
 */
package com.dx.show.ui.fragments

import androidx.lifecycle.SavedStateHandle
import kotlinx.coroutines.flow.first
import app.resources.StringIds as StringResources

class AdminChangeObserver(
    private val handle: SavedStateHandle,
    private val key: String,
    private val fragment: GroupManagementFragment
) {
    suspend operator fun invoke() {
        handle.getStateFlow<List<String>?>(key, null).collect { ids ->
            if (ids.isNullOrEmpty()) return@collect
            // Wait until no load or action is in progress before handling the result.
            val state = fragment.viewModel.uiState.first {
                !it.isLoading && !it.isActionRunning
            }
            // Cleared before any permission check, so a result that is refused or not matched by a
            // branch is dropped, not retried.
            handle.set(key, null)
            when (key) {
                "added_group_admin_ids" -> if (state.canManageAdministrators) {
                    fragment.viewModel.setAdministrators(ids, true)
                }
                "removed_group_admin_ids" -> if (state.canManageAdministrators) {
                    fragment.showConfirmDialog(
                        fragment.getString(StringResources.remove_admins_confirm_message, ids.size),
                        fragment.getString(StringResources.remove_admins_confirm_action)
                    ) {
                        fragment.viewModel.setAdministrators(ids, false)
                    }
                }
                "new_group_owner_id" -> {
                    // Ownership moves to exactly one user, so a list of two ids is ignored.
                    if (!state.canTransferOwner || ids.size != 1) return@collect
                    // An id not among the loaded members ends handling without a dialog.
                    val member = state.members.firstOrNull { it.userId == ids.single() } ?: return@collect
                    fragment.showConfirmDialog(
                        fragment.getString(StringResources.transfer_owner_confirm_message, member.displayName),
                        fragment.getString(StringResources.transfer_owner_confirm_action)
                    ) {
                        fragment.viewModel.transferOwnership(member.userId)
                    }
                }
            }
        }
    }
}
