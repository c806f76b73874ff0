/*
 * Turns the SDK's batch group-info callback into a coroutine result that holds only V2TIMGroupInfo
 * objects. groupIds is kept only so the error log can report how many groups were requested.
 */
package com.dx.show.app.data.repository

import com.tencent.imsdk.v2.V2TIMGroupInfo
import com.tencent.imsdk.v2.V2TIMGroupInfoResult
import com.tencent.imsdk.v2.V2TIMValueCallback
import app.logging.CrashLogger
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class GroupInfoListCallback(
    private val continuation: CancellableContinuation<List<V2TIMGroupInfo>>,
    private val groupIds: List<String>
) : V2TIMValueCallback<List<V2TIMGroupInfoResult>> {
    override fun onSuccess(result: List<V2TIMGroupInfoResult>?) {
        if (continuation.isActive) {
            // Entries whose groupInfo is null are dropped, so the list can be shorter than
            // groupIds; a null result gives an empty list.
            continuation.resume(
                result.orEmpty().mapNotNull { it.groupInfo }
            )
        }
    }

    override fun onError(code: Int, desc: String?) {
        if (continuation.isActive) {
            // The warning records the error code and group count, not the ids themselves.
            CrashLogger.warn(
                "GroupSdk",
                "op: getGroupsInfo, code: " +
                    code +
                    ", groupCount: " +
                    groupIds.size
            )
            continuation.resumeWithException(
                IllegalStateException(desc ?: "获取群资料失败：$code")
            )
        }
    }
}
