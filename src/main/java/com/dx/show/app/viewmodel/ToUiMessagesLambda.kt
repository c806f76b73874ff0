/*
 * Maps each raw message to a ChatMessage via the ViewModel's toUiMessage, one output per input in
 * the same order.
 */
package com.dx.show.app.viewmodel

import com.tencent.imsdk.v2.V2TIMMessage
import app.model.ChatMessage

/**
 * 将 V2TIMMessage 列表转换为 ChatMessage 列表
 */
private class ToUiMessagesLambda(private val messages: List<V2TIMMessage>, private val viewModel: ConversationMessageViewModel) {
    suspend operator fun invoke(): List<ChatMessage> {
        return messages.map {
            viewModel.toUiMessage(it)
        }
    }
}
