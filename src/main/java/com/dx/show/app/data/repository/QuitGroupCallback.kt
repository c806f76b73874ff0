/*
 * Completes a suspended quit-group request with Unit on success or with IllegalStateException on
 * error; nothing happens if the coroutine is no longer active.
 */
package com.dx.show.app.data.repository

import com.tencent.imsdk.v2.V2TIMCallback
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class QuitGroupCallback(
    private val continuation: CancellableContinuation<Unit>
) : V2TIMCallback {
    override fun onSuccess() {
        if (continuation.isActive) {
            continuation.resume(Unit)
        }
    }

    override fun onError(code: Int, desc: String?) {
        if (continuation.isActive) {
            continuation.resumeWithException(
                IllegalStateException(desc ?: "退出群聊失败：$code")
            )
        }
    }
}
