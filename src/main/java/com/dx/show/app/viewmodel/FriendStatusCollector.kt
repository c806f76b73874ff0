/*
 * Collects friend-status maps and turns them into the ViewModel's friend and flag values, then
 * refreshes state and may start a call-state load.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.core.util.AppParamConfigManager
import com.dx.show.app.data.repository.FriendStatus
import kotlinx.coroutines.flow.FlowCollector
import app.model.ConversationType

/**
 * 监控好友关系变化
 * 单聊对象的好友状态变化时刷新会话状态
 */
internal class FriendStatusCollector(private val viewModel: ConversationMessageViewModel) : FlowCollector<Map<String, FriendStatus>> {
    override suspend fun emit(value: Map<String, FriendStatus>) {
        val id = viewModel.conversationId
        // A non-C2C conversation or a blank id resets both values to false and refreshes, whatever
        // the map holds.
        if (viewModel.conversationType != ConversationType.C2C || id.isBlank()) {
            viewModel.setFriend(false)
            viewModel.setFlag(false)
            viewModel.refreshState()
            return
        }
        // If the map has no entry for this id, nothing changes, not even a refresh.
        value[id]?.let { status ->
            viewModel.setFriend(status == FriendStatus.FRIEND)
            viewModel.setFlag(true)
            viewModel.refreshState()
            // Checked after refreshState; the load runs only when enabled, some app flag is on and
            // no load is flagged as running, with sync false.
            if (viewModel.isEnabledState() && AppParamConfigManager.isAnyFlagEnabled() && !viewModel.isLoadingFlag()) {
                viewModel.loadCallState(sync = false)
            }
        }
    }
}
