/*
 * Turns the SDK callback for deleting a message on both sides into a coroutine result: Unit on
 * success, an IllegalStateException on error.
 */
package com.dx.show.app.data.repository

import com.tencent.imsdk.v2.V2TIMCallback
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * 双向删除消息回调。
 */
class DoubleDeleteMessageCallback(
    private val continuation: CancellableContinuation<Unit>,
) : V2TIMCallback {
    /**
     * 双向删除失败转换为仓库异常。
     */
    override fun onError(code: Int, desc: String?) {
        // The isActive check skips a continuation that is already cancelled or completed, because
        // resuming it twice would throw.
        if (continuation.isActive) {
            continuation.resumeWithException(IllegalStateException(desc ?: "双向删除消息失败：$code"))
        }
    }

    /**
     * 双向删除成功后恢复挂起协程。
     */
    override fun onSuccess() {
        if (continuation.isActive) continuation.resume(Unit)
    }
}
