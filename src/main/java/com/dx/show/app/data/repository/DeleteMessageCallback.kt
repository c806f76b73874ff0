/*
 * Adapts the SDK's message-deletion callback to a suspended coroutine. It resumes with Unit on
 * success or with an IllegalStateException on error.
 */
package com.dx.show.app.data.repository

import com.tencent.imsdk.v2.V2TIMCallback
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * 删除消息回调。
 */
class DeleteMessageCallback(
    private val continuation: CancellableContinuation<Unit>,
) : V2TIMCallback {
    /**
     * 删除失败转换为仓库异常。
     */
    override fun onError(code: Int, desc: String?) {
        if (continuation.isActive) {
            // The SDK's description is used when present; otherwise the text carries the numeric
            // error code.
            continuation.resumeWithException(IllegalStateException(desc ?: "删除消息失败：$code"))
        }
    }

    /**
     * 删除成功后恢复挂起协程。
     */
    override fun onSuccess() {
        if (continuation.isActive) continuation.resume(Unit)
    }
}
