/*
 * Watches the saved-state result of a user picker and passes the picked ids to the fragment,
 * together with the peer user id.
 */
package com.dx.show.ui.fragments

import androidx.lifecycle.SavedStateHandle
import app.model.ConversationType

class SelectedUserIdsCollectingTask(
    private val savedStateHandle: SavedStateHandle,
    private val fragment: ConversationMessageFragment,
) {
    suspend fun run() {
        savedStateHandle.getStateFlow<ArrayList<String>?>("selected_user_ids", null).collect { ids ->
            if (!ids.isNullOrEmpty()) {
                // Clear the result so it is handled only once
                savedStateHandle["selected_user_ids"] = null
                // For group conversations the result is already cleared above, so the ids are
                // consumed and dropped. Null or empty lists are ignored and not cleared.
                if (fragment.getConversationType() == ConversationType.GROUP) {
                    return@collect
                }
                fragment.addSelectedUsers(ids, fragment.getPeerUserId())
            }
        }
    }
}
