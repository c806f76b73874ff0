/*
 * Records an outgoing message's send progress and final status in MessageRepository and resumes no
 * coroutine. Progress callbacks store SENDING with the SDK percentage. Success stores SUCCESS at
 * 100 and errors save FAILED at 0 with a resolved error code. onResult receives true or false
 * before each final status is written.
 */
package com.dx.show.app.data.repository

import app.model.ConversationType

import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMSendCallback
import kotlin.jvm.internal.Ref

internal class SendProgressCallback(
    private val conversationType: ConversationType,
    private val targetId: String,
    private val messageId: Ref.ObjectRef<String>,
    private val message: V2TIMMessage,
    private val onResult: (Boolean) -> Unit
) : V2TIMSendCallback<V2TIMMessage> {
    /**
     * The ID comes from the SDK result's msgID, or from the sent message's msgID if the result is
     * null. A blank value falls back to the shared holder.
     */
    override fun onSuccess(result: V2TIMMessage?) {
        onResult(true)
        MessageRepository.updateMessageStatus(
            conversationType = conversationType,
            targetId = targetId,
            messageId = (result ?: message).msgID.orEmpty().ifBlank { messageId.element },
            message = result ?: message,
            progress = 100,
            status = MessageRepository.SendStatus.SUCCESS
        )
    }

    override fun onError(code: Int, desc: String?) {
        onResult(false)
        // Errors have no SDK result, so the message's own msgID is used, with the holder as the
        // fallback. The fallback text includes the numeric code.
        MessageRepository.saveMessageStatus(
            conversationType = conversationType,
            targetId = targetId,
            messageId = message.msgID.orEmpty().ifBlank { messageId.element },
            message = message,
            progress = 0,
            status = MessageRepository.SendStatus.FAILED,
            errorCode = MessageRepository.resolveErrorCode(code),
            errorMessage = desc ?: "发送消息失败：$code"
        )
    }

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
