/*
 * Bridges the IM SDK's group-member removal callback into a suspending coroutine. Success resumes
 * the waiting continuation with the per-member results, and failure logs a warning, then resumes
 * it with an exception. Both paths check isActive first, so a caller that was already cancelled or
 * resumed is never resumed again.
 */
package com.dx.show.app.data.repository

import app.logging.CrashLogger
import com.tencent.imsdk.v2.V2TIMGroupMemberOperationResult
import com.tencent.imsdk.v2.V2TIMValueCallback
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

class RemoveGroupMembersCallback(
    private val continuation: CancellableContinuation<List<V2TIMGroupMemberOperationResult>>,
    private val userIds: List<String>
) : V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>> {
    override fun onSuccess(result: List<V2TIMGroupMemberOperationResult>?) {
        if (continuation.isActive) {
            // A null SDK result is delivered as an empty list.
            continuation.resume(result.orEmpty())
        }
    }

    override fun onError(code: Int, desc: String?) {
        if (continuation.isActive) {
            // Only the distinct member count is logged, not the ids. The thrown message carries
            // the SDK code and description.
            CrashLogger.warn(
                "GroupSdk",
                "op: removeGroupMembers, code: $code, memberCount: ${userIds.distinct().size}"
            )
            continuation.resumeWithException(
                IllegalStateException("删除群成员失败（$code）：${desc.orEmpty()}")
            )
        }
    }
}
