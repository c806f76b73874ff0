/*
 * Collects updated IM messages for the current conversation, upserts their UI form into the
 * ViewModel's list and then persists the raw message.
 */
package com.dx.show.app.viewmodel

import com.tencent.imsdk.v2.V2TIMMessage
import kotlinx.coroutines.flow.FlowCollector

/**
 * 监听消息更新事件。
 * 将更新后的消息同步到当前会话列表。
 */
private class MessageUpdateCollector(private val viewModel: ConversationMessageViewModel) : FlowCollector<V2TIMMessage> {
    override suspend fun emit(value: V2TIMMessage) {
        val incoming = value.takeIf { viewModel.isRelevant(it) }
            ?.takeIf { viewModel.shouldHandle(it) } ?: return
        // If conversion yields null, the update is dropped before anything is persisted.
        val uiMessage = viewModel.toUiMessage(incoming) ?: return
        viewModel.upsertMessage(uiMessage)
        viewModel.persistIncoming(value)
        viewModel.setLoading(false)
    }
}
