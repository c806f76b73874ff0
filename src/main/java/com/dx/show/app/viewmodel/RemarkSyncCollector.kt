/*
 * Collects friend-status maps and, in single chats only, refreshes the view model's friend flag
 * when an update includes the current target.
 */
package com.dx.show.app.viewmodel

import app.model.ConversationType
import com.dx.show.app.data.repository.FriendRepository
import com.dx.show.app.data.repository.FriendStatus
import kotlinx.coroutines.flow.FlowCollector

class RemarkSyncCollector(
    private val viewModel: ConversationSettingsViewModel
) : FlowCollector<Map<String, FriendStatus>> {
    override suspend fun emit(value: Map<String, FriendStatus>) {
        val current = viewModel.mutableUiState.value
        if (current.conversationType != ConversationType.C2C) return
        // Only react when the current chat partner is part of the update
        if (!value.containsKey(current.targetId)) return
        // Passes the target id and its current friend flag to the repository to get the new flag.
        setFriendStateOf(viewModel, FriendRepository.resolveFriendFlag(current.targetId, current.isFriend))
    }
}
