/*
 * Sends a burn-after-reading message through the given MessageRepository for a conversation type
 * and id, returning nothing to the caller.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.MessageRepository
import app.model.MessageContent as ConversationMessageContent
import app.model.ConversationType

/**
 * 处理异步操作，发送阅后即焚消息
 */
internal class SendBurnMessageRef(private val repository: MessageRepository) {
    suspend operator fun invoke(type: ConversationType, id: String, content: ConversationMessageContent.BurnAfterReading) {
        repository.sendBurnAfterReadingMessage(type, id, content)
    }
}
