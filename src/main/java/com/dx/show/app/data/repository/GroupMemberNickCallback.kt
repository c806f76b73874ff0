/*
 * Resumes a suspended member-nickname request with the SDK's member list, or with an empty list
 * when the SDK passes null.
 */
package com.dx.show.app.data.repository

import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo
import com.tencent.imsdk.v2.V2TIMValueCallback
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class GroupMemberNickCallback(
    private val continuation: CancellableContinuation<List<V2TIMGroupMemberFullInfo>>
) : V2TIMValueCallback<List<V2TIMGroupMemberFullInfo>> {
    override fun onSuccess(result: List<V2TIMGroupMemberFullInfo>?) {
        // Skips resuming once the coroutine is cancelled or already resumed.
        if (continuation.isActive) {
            continuation.resume(result.orEmpty())
        }
    }

    override fun onError(code: Int, desc: String?) {
        if (continuation.isActive) {
            // desc is dropped; only the code appears in the exception message.
            continuation.resumeWithException(IllegalStateException("获取群成员昵称失败（$code）"))
        }
    }
}
