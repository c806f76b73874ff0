/*
 * Turns one page of the SDK's conversation list into a MessageRepository.ConversationPage for a
 * suspended caller, or fails it with an IllegalStateException carrying the SDK description or the
 * code.
 */
package com.dx.show.app.data.repository

import com.tencent.imsdk.v2.V2TIMConversationResult
import com.tencent.imsdk.v2.V2TIMValueCallback
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class ConversationListCallback(
    private val continuation: CancellableContinuation<MessageRepository.ConversationPage>
) : V2TIMValueCallback<V2TIMConversationResult> {
    override fun onSuccess(result: V2TIMConversationResult?) {
        if (continuation.isActive) {
            // A null result maps to an empty page with nextSeq 0 and isFinished true, so it reads
            // as the last page.
            continuation.resume(
                MessageRepository.ConversationPage(
                    conversations = result?.conversationList.orEmpty(),
                    nextSeq = result?.nextSeq ?: 0L,
                    isFinished = result?.isFinished ?: true
                )
            )
        }
    }

    override fun onError(code: Int, desc: String?) {
        if (continuation.isActive) {
            continuation.resumeWithException(IllegalStateException(desc ?: "获取会话列表失败：$code"))
        }
    }
}
