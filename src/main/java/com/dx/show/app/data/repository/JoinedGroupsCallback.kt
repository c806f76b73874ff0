/*
 * Resumes a coroutine waiting on the joined-group list, using an empty list for a null result and
 * turning an SDK error into IllegalStateException carrying desc or the code.
 */
package com.dx.show.app.data.repository

import com.tencent.imsdk.v2.V2TIMGroupInfo
import com.tencent.imsdk.v2.V2TIMValueCallback
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class JoinedGroupsCallback(
    private val continuation: CancellableContinuation<List<V2TIMGroupInfo>>
) : V2TIMValueCallback<List<V2TIMGroupInfo>> {
    override fun onSuccess(result: List<V2TIMGroupInfo>?) {
        // The isActive guard skips callbacks that arrive after cancellation.
        if (continuation.isActive) {
            continuation.resume(result.orEmpty())
        }
    }

    override fun onError(code: Int, desc: String?) {
        if (continuation.isActive) {
            continuation.resumeWithException(
                IllegalStateException(desc ?: "获取已加入群组失败：$code")
            )
        }
    }
}
