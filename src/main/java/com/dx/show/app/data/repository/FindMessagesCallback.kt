/*
 * Converts the SDK's message-lookup callback into a coroutine result. It resumes with the found
 * messages, or fails with an IllegalStateException.
 */
package com.dx.show.app.data.repository

import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * 查找消息回调。
 */
class FindMessagesCallback(
    private val continuation: CancellableContinuation<List<V2TIMMessage>>,
) : V2TIMValueCallback<List<V2TIMMessage>> {
    /**
     * 查询成功后恢复挂起协程。
     */
    override fun onSuccess(messages: List<V2TIMMessage>?) {
        // A null list from the SDK becomes an empty list, so callers never receive null.
        if (continuation.isActive) continuation.resume(messages.orEmpty())
    }

    /**
     * 查询失败转换为仓库异常。
     */
    override fun onError(code: Int, desc: String?) {
        if (continuation.isActive) {
            continuation.resumeWithException(IllegalStateException(desc ?: "查找消息失败：$code"))
        }
    }
}
