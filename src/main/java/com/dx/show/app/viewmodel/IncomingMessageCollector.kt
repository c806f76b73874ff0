/*
 * Collects incoming IM messages and drops those the ViewModel finds irrelevant or not to handle. A
 * toast-only custom message is shown as a toast; any other message is appended to the list,
 * persisted and the conversation refreshed.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.core.util.CustomMessageParser
import com.dx.show.app.viewmodel.ConversationMessageViewModel.UiEvent.ToastEvent
import com.tencent.imsdk.v2.V2TIMMessage
import kotlinx.coroutines.flow.FlowCollector

/**
 * 监听新传入的消息事件。
 * 将消息追加到 ViewModel 的消息列表。
 */
internal class IncomingMessageCollector(private val viewModel: ConversationMessageViewModel) : FlowCollector<V2TIMMessage> {
    override suspend fun emit(value: V2TIMMessage) {
        if (!viewModel.isRelevant(value)) return
        if (!viewModel.shouldHandle(value)) return
        // Runs before the toast-only check, so toast-only messages reach onIncoming too.
        viewModel.onIncoming(value)
        val messageItem = value
        if (messageItem.elemType == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
            val customPayload = CustomMessageParser.parse(messageItem)
            // 仅用于提示的自定义消息不进入列表
            if (customPayload != null && customPayload.isToastOnly()) {
                // This path does not add to the list, persist or clear loading.
                viewModel.toastFlow().tryEmit(ToastEvent(customPayload.text()))
                viewModel.refreshConversation()
                return
            }
        }
        val uiMessage = viewModel.toUiMessage(value)
        // The new message goes at the end of the current list, and mapList then processes the
        // combined list.
        viewModel.setMessageList(viewModel.mapList(viewModel.messageList() + uiMessage))
        viewModel.persistIncoming(value)
        viewModel.refreshConversation()
        viewModel.setLoading(false)
    }
}
