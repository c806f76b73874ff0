/*
 * Bridges the SDK's group-member lookup to a suspended coroutine by searching the returned list
 * for the member whose userID equals userId, then resuming with that member or failing with
 * IllegalStateException.
 */
package com.dx.show.app.data.repository

import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo
import com.tencent.imsdk.v2.V2TIMValueCallback
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class FindGroupMemberCallback(
    private val continuation: CancellableContinuation<V2TIMGroupMemberFullInfo>,
    private val userId: String
) : V2TIMValueCallback<List<V2TIMGroupMemberFullInfo>> {
    override fun onSuccess(result: List<V2TIMGroupMemberFullInfo>?) {
        if (!continuation.isActive) return
        // A null list and a list without the requested user both take the failure branch; for
        // example, results for users A and B with userId C fail.
        val member = result?.firstOrNull { it.userID == userId }
        if (member != null) {
            continuation.resume(member)
        } else {
            continuation.resumeWithException(IllegalStateException("获取当前群成员资料失败"))
        }
    }

    override fun onError(code: Int, desc: String?) {
        if (continuation.isActive) {
            continuation.resumeWithException(IllegalStateException("获取当前群成员资料失败（$code）"))
        }
    }
}
