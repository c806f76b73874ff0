/*
 * Completes a suspended mute-all request and, on success, tells GroupRepository that this group's
 * mute state changed.
 */
package com.dx.show.app.data.repository

import com.tencent.imsdk.v2.V2TIMCallback
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class SetAllMuteCallback(
    private val groupId: String,
    private val continuation: CancellableContinuation<Unit>
) : V2TIMCallback {
    override fun onSuccess() {
        // The notification runs before the isActive check, so it still fires when the caller was
        // cancelled before the SDK answered.
        GroupRepository.emitMuteStateChange(groupId)
        if (continuation.isActive) {
            continuation.resume(Unit)
        }
    }

    override fun onError(code: Int, desc: String?) {
        if (continuation.isActive) {
            // A null desc becomes empty text after the code.
            continuation.resumeWithException(
                IllegalStateException("设置全体禁言失败（$code）：${desc.orEmpty()}")
            )
        }
    }
}
