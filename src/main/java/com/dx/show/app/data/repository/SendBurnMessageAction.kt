/*
 * Sends a burn-after-reading message. An image payload is first uploaded, and its local value is
 * replaced by the returned media URL. BurnMessageRepository then sends the content, and
 * MessageRepository is notified of a direct delivery. On any non-cancellation failure, the pending
 * sent record for the key is removed before the exception is rethrown.
 */
package com.dx.show.app.data.repository

import app.model.MessageContent.BurnAfterReading
import app.init.ApplicationHolder
import com.dx.show.app.core.util.MediaUploadManager
import com.dx.show.app.core.util.StageAttemptKey
import com.dx.show.app.data.model.entities.ImageUploadBizType
import java.util.concurrent.CancellationException

/**
 * 发送阅后即焚消息。
 */
class SendBurnMessageAction(
    private val content: BurnAfterReading,
    private val targetId: String,
) {
    suspend fun send(key: StageAttemptKey?) {
        val accountId = AuthSessionManager.loginResult?.userId.orEmpty()
        try {
            val actualContent = if (content.isImage) {
                val uploadResult = MediaUploadManager.uploadImage(
                    ApplicationHolder.getApplication(),
                    content.value,
                    "聊天图片",
                    bizType = ImageUploadBizType.BURN,
                )
                content.copy(value = uploadResult.mediaUrl)
            } else {
                content
            }
            BurnMessageRepository.sendMessage(targetId, actualContent)
            MessageRepository.notifyOutgoing(accountId, targetId, key, true)
        } catch (e: Exception) {
            // Cancellation leaves the record in place, and a null key has no record to remove.
            if (e !is CancellationException && key != null) {
                MessageRepository.messageSendGate().removeSentRecord(accountId, targetId, key)
            }
            throw e
        }
    }
}
