/*
 * Tracks one outgoing message through the SDK send lifecycle and completes the awaiting coroutine.
 * Each callback first reports acceptance through onResult, then writes progress and status to
 * MessageRepository under the conversation type, target and message ID, and only then resumes the
 * continuation. As a result, the stored status is already updated when the caller continues. The
 * Ref holder is shared, so its ID is read when a callback fires.
 */
package com.dx.show.app.data.repository

import app.model.ConversationType

import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMSendCallback
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

internal class SendMessageCallback(
    private val conversationType: ConversationType,
    private val targetId: String,
    private val messageId: Ref.ObjectRef<String>,
    private val message: V2TIMMessage,
    private val onResult: (Boolean) -> Unit,
    private val continuation: CancellableContinuation<V2TIMMessage?>
) : V2TIMSendCallback<V2TIMMessage> {
    override fun onSuccess(result: V2TIMMessage?) {
        onResult(true)
        // The ID comes from the SDK result, or from the sent message if there is none; a blank
        // msgID falls back to the shared holder's element.
        MessageRepository.updateMessageStatus(
            conversationType = conversationType,
            targetId = targetId,
            messageId = (result ?: message).msgID.orEmpty().ifBlank { messageId.element },
            message = result ?: message,
            progress = 100,
            status = MessageRepository.SendStatus.SUCCESS
        )
        if (continuation.isActive) {
            continuation.resume(result ?: message)
        }
    }

    override fun onError(code: Int, desc: String?) {
        onResult(false)
        val errorMessage = desc ?: "转发消息失败：$code"
        // Failure is stored with saveMessageStatus at progress 0, with a resolved error code and
        // the same text that is then thrown to the caller.
        MessageRepository.saveMessageStatus(
            conversationType = conversationType,
            targetId = targetId,
            messageId = message.msgID.orEmpty().ifBlank { messageId.element },
            message = message,
            progress = 0,
            status = MessageRepository.SendStatus.FAILED,
            errorCode = MessageRepository.resolveErrorCode(code),
            errorMessage = errorMessage
        )
        if (continuation.isActive) {
            continuation.resumeWithException(IllegalStateException(errorMessage))
        }
    }

    /**
     * Progress always uses the holder's ID and marks the message SENDING with the SDK's
     * percentage.
     */
    override fun onProgress(progress: Int) {
        MessageRepository.updateMessageStatus(
            conversationType = conversationType,
            targetId = targetId,
            messageId = messageId.element,
            message = message,
            progress = progress,
            status = MessageRepository.SendStatus.SENDING
        )
    }
}
