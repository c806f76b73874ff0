/*
 * Collects group-name updates and writes them into the ViewModel, but only while it still shows
 * the group given at construction.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.core.util.GroupName
import kotlinx.coroutines.flow.FlowCollector
import app.model.ConversationType

/**
 * 监听群名称变化。
 * 当群信息更新时，同步更新 ViewModel 中的群名称。
 */
private class GroupNameCollector(
    private val viewModel: ConversationMessageViewModel,
    private val targetGroupId: String,
) :
    FlowCollector<GroupName?> {
    override suspend fun emit(value: GroupName?) {
        // targetGroupId is fixed at construction, so after the ViewModel switches conversation
        // these emissions are ignored; a null name is passed on as is.
        if (viewModel.conversationType == ConversationType.GROUP && viewModel.conversationId == targetGroupId) {
            viewModel.setGroupName(value)
            viewModel.refreshState()
        }
    }
}
