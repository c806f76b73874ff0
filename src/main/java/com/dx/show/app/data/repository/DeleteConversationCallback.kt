/*
 * Bridges the IM SDK's conversation-deletion callback to a suspended coroutine. On success it
 * clears the conversation from MessageRepository's local state and then resumes with Unit; on
 * error it resumes with an IllegalStateException.
 */
package com.dx.show.app.data.repository

import com.tencent.imsdk.v2.V2TIMCallback
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * 删除会话回调。
 */
class DeleteConversationCallback(
    private val conversationId: String,
    private val continuation: CancellableContinuation<Unit>,
) : V2TIMCallback {
    /**
     * 会话删除失败。
     */
    override fun onError(code: Int, desc: String?) {
        if (continuation.isActive) {
            continuation.resumeWithException(IllegalStateException(desc ?: "删除会话失败：$code"))
        }
    }

    /**
     * 会话删除成功后同步清理本地状态。
     */
    override fun onSuccess() {
        // Local cleanup runs even when the coroutine is no longer active, so local state still
        // follows the server.
        MessageRepository.clearConversations(listOf(conversationId))
        if (continuation.isActive) continuation.resume(Unit)
    }
}
