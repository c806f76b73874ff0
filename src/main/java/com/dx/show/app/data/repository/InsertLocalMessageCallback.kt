/*
 * Bridges the IM SDK's insert-local-message callback to a suspended coroutine, resuming it once
 * with the stored message or an exception.
 */
package com.dx.show.app.data.repository

import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class InsertLocalMessageCallback(
    private val continuation: CancellableContinuation<V2TIMMessage>,
    private val message: V2TIMMessage
) : V2TIMValueCallback<V2TIMMessage> {
    override fun onSuccess(localMessage: V2TIMMessage?) {
        // If the SDK hands back no stored message, the message passed in is returned instead.
        if (continuation.isActive) continuation.resume(localMessage ?: message)
    }

    override fun onError(code: Int, desc: String?) {
        if (continuation.isActive) {
            continuation.resumeWithException(IllegalStateException(desc ?: "插入本地通知消息失败：$code"))
        }
    }
}
