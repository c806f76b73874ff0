/*
 * Collects the selected_user_ids state flow, which defaults to null, feeding every value to a
 * SelectedUserIdsCollector until cancelled.
 */
package com.dx.show.ui.fragments

import androidx.lifecycle.SavedStateHandle

class SelectedUserIdsObserver(
    private val handle: SavedStateHandle,
    private val fragment: ConversationSettingsFragment
) {
    suspend fun observe() {
        handle.getStateFlow("selected_user_ids", null as List<String>?)
            .collect(SelectedUserIdsCollector(fragment, handle))
    }
}
