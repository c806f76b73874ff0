/*
 * Suspends a coroutine on the IM SDK's single-conversation lookup: success resumes with the
 * conversation, which may be null, and errors resume with an IllegalStateException.
 */
package com.dx.show.app.data.repository

import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMValueCallback
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class ConversationCallback(
    private val continuation: CancellableContinuation<V2TIMConversation?>
) : V2TIMValueCallback<V2TIMConversation> {
    override fun onSuccess(result: V2TIMConversation?) {
        // The isActive check skips resuming a continuation that was cancelled or already
        // completed.
        if (continuation.isActive) {
            continuation.resume(result)
        }
    }

    override fun onError(code: Int, desc: String?) {
        if (continuation.isActive) {
            // A null description falls back to a fixed text ending in the numeric SDK code.
            continuation.resumeWithException(IllegalStateException(desc ?: "获取会话资料失败：$code"))
        }
    }
}
