/*
 * Bridges the IM SDK's history-message callback to a suspended coroutine, resuming it once with
 * the messages or an exception.
 */
package com.dx.show.app.data.repository

import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class HistoryMessagesCallback(
    private val continuation: CancellableContinuation<List<V2TIMMessage>>
) : V2TIMValueCallback<List<V2TIMMessage>> {
    override fun onSuccess(messages: List<V2TIMMessage>?) {
        // A null list resumes as an empty list; the isActive check skips a continuation already
        // cancelled or resumed.
        if (continuation.isActive) continuation.resume(messages.orEmpty())
    }

    override fun onError(code: Int, desc: String?) {
        if (continuation.isActive) {
            // The SDK description becomes the message; the code shows only when the description is
            // null.
            continuation.resumeWithException(IllegalStateException(desc ?: "获取历史消息失败：$code"))
        }
    }
}
