/*
 * Sends a prepared IM message through MessageRepository.sendMessageRaw and returns the sent
 * message. It passes a SendResultHandler that reports the outcome together with the caller's key.
 * If the send throws anything other than cancellation, the sent record for a non-null key is
 * removed and the exception is rethrown.
 */
package com.dx.show.app.data.repository

import app.model.ConversationType
import com.dx.show.app.core.util.StageAttemptKey
import com.tencent.imsdk.v2.V2TIMMessage
import java.util.concurrent.CancellationException

/**
 * 发送普通消息并在失败时补记状态。
 */
class SendMessageAction(
    private val conversationType: ConversationType,
    private val targetId: String,
    private val message: V2TIMMessage,
    private val conversationTitle: String,
    private val offlinePushDesc: String,
) {
    suspend fun send(key: StageAttemptKey?): V2TIMMessage {
        val accountId = AuthSessionManager.loginResult?.userId.orEmpty()
        try {
            return MessageRepository.sendMessageRaw(
                conversationType = conversationType,
                targetId = targetId,
                message = message,
                conversationTitle = conversationTitle,
                offlinePushDesc = offlinePushDesc,
                onSendResult = SendResultHandler(accountId, targetId, key),
            )
        } catch (e: Exception) {
            if (e !is CancellationException && key != null) {
                MessageRepository.messageSendGate().removeSentRecord(accountId, targetId, key)
            }
            throw e
        }
    }
}
