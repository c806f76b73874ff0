/*
 * Connects the SDK's invite-members callback to a coroutine. On success it returns the per-member
 * operation results, or an empty list if they are null. On error it first logs a warning with the
 * code and the number of invited ids, then the coroutine fails.
 */
package com.dx.show.app.data.repository

import com.tencent.imsdk.v2.V2TIMGroupMemberOperationResult
import com.tencent.imsdk.v2.V2TIMValueCallback
import app.logging.CrashLogger
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class InviteMembersCallback(
    private val continuation: CancellableContinuation<List<V2TIMGroupMemberOperationResult>>,
    private val normalizedUserIds: List<String>
) : V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>> {
    override fun onSuccess(result: List<V2TIMGroupMemberOperationResult>?) {
        if (continuation.isActive) {
            continuation.resume(result.orEmpty())
        }
    }

    override fun onError(code: Int, desc: String?) {
        if (continuation.isActive) {
            CrashLogger.warn(
                "GroupSdk",
                "op: inviteUsersToGroup, code: " +
                    code +
                    ", memberCount: " +
                    normalizedUserIds.size
            )
            // The exception message is the SDK description when present, otherwise a fixed text
            // with the code.
            continuation.resumeWithException(
                IllegalStateException(desc ?: "邀请群成员失败：$code")
            )
        }
    }
}
