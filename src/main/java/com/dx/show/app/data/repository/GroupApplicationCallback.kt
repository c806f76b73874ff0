/*
 * Adapts the SDK's group application callback to a coroutine, resuming with the result or failing
 * with IllegalStateException.
 */
package com.dx.show.app.data.repository

import com.tencent.imsdk.v2.V2TIMGroupApplicationResult
import com.tencent.imsdk.v2.V2TIMValueCallback
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class GroupApplicationCallback(
    private val continuation: CancellableContinuation<V2TIMGroupApplicationResult>
) : V2TIMValueCallback<V2TIMGroupApplicationResult> {
    override fun onSuccess(result: V2TIMGroupApplicationResult?) {
        if (continuation.isActive) {
            // A null result becomes an empty V2TIMGroupApplicationResult, so callers never receive
            // null.
            continuation.resume(result ?: V2TIMGroupApplicationResult())
        }
    }

    override fun onError(code: Int, desc: String?) {
        if (continuation.isActive) {
            // The SDK description is used when present; the fixed text with the code is used only
            // when desc is null.
            continuation.resumeWithException(
                IllegalStateException(desc ?: "获取群申请列表失败：$code")
            )
        }
    }
}
