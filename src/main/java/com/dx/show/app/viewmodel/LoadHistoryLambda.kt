/*
 * Fetches one page of history for a conversation from MessageRepository, asking for 20 messages
 * with no lastMsgId cursor.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.MessageRepository
import com.tencent.imsdk.v2.V2TIMMessage
import app.model.ConversationType

/**
 * 加载会话的历史消息
 */
private class LoadHistoryLambda {
    suspend operator fun invoke(type: ConversationType, id: String): List<V2TIMMessage> {
        return MessageRepository.loadHistory(
            type = type,
            conversationId = id,
            count = 20,
            lastMsgId = null,
        )
    }
}
