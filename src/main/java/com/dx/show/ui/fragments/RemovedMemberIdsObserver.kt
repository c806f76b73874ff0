/*
 * Collects the saved-state flow for result_removed_member_ids, which starts at null, handing each
 * value to a RemovedMemberIdsCollector until cancelled.
 */
package com.dx.show.ui.fragments

import androidx.lifecycle.SavedStateHandle

class RemovedMemberIdsObserver(
    private val handle: SavedStateHandle,
    private val fragment: ConversationSettingsFragment
) {
    suspend fun observe() {
        handle.getStateFlow("result_removed_member_ids", null as List<String>?)
            .collect(RemovedMemberIdsCollector(fragment, handle))
    }
}
