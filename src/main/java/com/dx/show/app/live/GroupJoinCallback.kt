/*
 * Bridges the IM SDK's join-group callback to a suspended coroutine: success resumes it, and an
 * error fails it with LiveStateException holding the SDK code and description or a fixed fallback
 * text.
 */
package com.dx.show.app.live

import com.tencent.imsdk.v2.V2TIMCallback
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

class GroupJoinCallback(
    private val continuation: CancellableContinuation<Unit>,
) : V2TIMCallback {
    override fun onSuccess() {
        if (continuation.isActive) continuation.resume(Unit)
    }

    override fun onError(code: Int, desc: String?) {
        if (continuation.isActive) {
            continuation.resumeWithException(LiveStateException(code, desc ?: "加入直播互动群失败"))
        }
    }
}
