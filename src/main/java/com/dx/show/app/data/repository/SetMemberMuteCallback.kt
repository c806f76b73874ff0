/*
 * Completes a suspended single-member mute request with Unit or an IllegalStateException; unlike
 * the mute-all callback, it emits no mute-state change.
 */
package com.dx.show.app.data.repository

import com.tencent.imsdk.v2.V2TIMCallback
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class SetMemberMuteCallback(
    private val continuation: CancellableContinuation<Unit>
) : V2TIMCallback {
    override fun onSuccess() {
        if (continuation.isActive) {
            continuation.resume(Unit)
        }
    }

    override fun onError(code: Int, desc: String?) {
        if (continuation.isActive) {
            // A null desc leaves the message ending right after the code and the colon.
            continuation.resumeWithException(
                IllegalStateException("设置成员禁言失败（$code）：${desc.orEmpty()}")
            )
        }
    }
}
