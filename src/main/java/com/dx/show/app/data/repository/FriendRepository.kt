package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.FollowStatusVO
import com.dx.show.app.data.model.entities.parseApiData
import com.dx.show.app.data.model.entities.requireData
import com.google.gson.reflect.TypeToken
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMFriendApplicationResult
import com.tencent.imsdk.v2.V2TIMFriendCheckResult
import com.tencent.imsdk.v2.V2TIMFriendInfo
import com.tencent.imsdk.v2.V2TIMFriendInfoResult
import com.tencent.imsdk.v2.V2TIMFriendOperationResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.imsdk.v2.V2TIMValueCallback
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import app.logging.CrashLogger
import app.network.UserApi
import rxhttp.wrapper.param.RxHttp
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * 好友相关数据与申请未读态处理。
 */
object FriendRepository {
    /**
     * Refreshes the application unread count. Any failure other than cancellation is logged and
     * swallowed, and the count is then left unchanged.
     */
    suspend fun fetchFriendApplications() {
        runCatching {
            val applications =
                fetchApplicationList()
            setUnreadCount(applications)
        }.onFailure { throwable ->
            if (throwable is CancellationException) {
                // runCatching also catches cancellation, so it is rethrown here; swallowing it
                // would leave the coroutine running after its scope was cancelled.
                throw throwable
            }
            CrashLogger.error(throwable)
        }
    }

    suspend fun deleteFriend(userId: String): FollowStatusVO {
        // executeString blocks, so the request runs on the IO dispatcher.
        return withContext(Dispatchers.IO) {
            // A non-numeric ID fails here, before any request is sent. For example, " 123 "
            // becomes 123L, and "abc" throws.
            val normalizedUserId =
                userId.trim().toLongOrNull() ?: throw IllegalStateException("删除好友失败：用户ID异常")
            val responseBody =
                RxHttp.postJson(UserApi.friendDelete.url)
                    .add("targetUserId", normalizedUserId)
                    .executeString()
            val response =
                parseApiData(
                    responseBody,
                    "删除好友失败",
                    object : TypeToken<FollowStatusVO>() {}.type,
                ).requireData("删除好友失败")
            // Listeners are told only after the response has parsed and held data. They get the ID
            // as it was passed in, untrimmed, not the parsed Long.
            applyUserIds(listOf(userId))
            response
        }
    }

    suspend fun fetchApplicationList(): V2TIMFriendApplicationResult {
        // The callback resumes only while the continuation is active, so a result that arrives
        // after cancellation is dropped.
        return suspendCancellableCoroutine { continuation ->
            V2TIMManager.getFriendshipManager().getFriendApplicationList(
                    FriendApplicationListCallback(
                        continuation
                    )
                )
        }
    }

    fun setUnreadCount(result: V2TIMFriendApplicationResult?) {
        // A null result counts as zero unread.
        val unreadCount = result?.unreadCount ?: 0
        appContext.applicationUnreadCountProvider.setUnreadCount(unreadCount)
    }

    private fun applyUserIds(normalizedUserIds: List<String>) {
        forwardDispatchToCallbacks { it.onFriendsDeleted(normalizedUserIds) }
    }

}

/**
 * Each callback turns a null SDK result into an empty value so callers never see null. A null
 * error description becomes a message that carries the SDK code.
 */
private class FriendProfileCallback(
    private val continuation: kotlinx.coroutines.CancellableContinuation<List<V2TIMFriendInfoResult>>,
) : V2TIMValueCallback<List<V2TIMFriendInfoResult>> {
    override fun onSuccess(result: List<V2TIMFriendInfoResult>?) {
        if (continuation.isActive) {
            continuation.resume(result ?: emptyList())
        }
    }

    override fun onError(
        code: Int,
        desc: String?,
    ) {
        if (continuation.isActive) {
            continuation.resumeWithException(
                IllegalStateException(desc ?: "获取好友资料失败：$code"),
            )
        }
    }
}

private class UserFullInfoCallback(
    private val continuation: kotlinx.coroutines.CancellableContinuation<List<V2TIMUserFullInfo>>,
) : V2TIMValueCallback<List<V2TIMUserFullInfo>> {
    override fun onSuccess(result: List<V2TIMUserFullInfo>?) {
        if (continuation.isActive) {
            continuation.resume(result ?: emptyList())
        }
    }

    override fun onError(
        code: Int,
        desc: String?,
    ) {
        if (continuation.isActive) {
            continuation.resumeWithException(
                IllegalStateException(desc ?: "获取用户资料失败：$code"),
            )
        }
    }
}

private class CheckFriendCallback(
    private val continuation: CancellableContinuation<List<V2TIMFriendCheckResult>>,
) : V2TIMValueCallback<List<V2TIMFriendCheckResult>> {
    override fun onSuccess(result: List<V2TIMFriendCheckResult>?) {
        if (continuation.isActive) {
            continuation.resume(result ?: emptyList())
        }
    }

    override fun onError(
        code: Int,
        desc: String?,
    ) {
        if (continuation.isActive) {
            continuation.resumeWithException(
                IllegalStateException(desc ?: "检查好友关系失败：$code"),
            )
        }
    }
}

private class FriendListCallback(
    private val continuation: CancellableContinuation<List<V2TIMFriendInfo>>,
) : V2TIMValueCallback<List<V2TIMFriendInfo>> {
    override fun onSuccess(result: List<V2TIMFriendInfo>?) {
        if (continuation.isActive) {
            continuation.resume(result ?: emptyList())
        }
    }

    override fun onError(
        code: Int,
        desc: String?,
    ) {
        if (continuation.isActive) {
            continuation.resumeWithException(
                IllegalStateException(desc ?: "获取好友列表失败：$code"),
            )
        }
    }
}

private class AddFriendCallback(
    private val userId: String,
    private val continuation: kotlinx.coroutines.CancellableContinuation<V2TIMFriendOperationResult>,
) : V2TIMValueCallback<V2TIMFriendOperationResult> {
    /**
     * The relation state is recorded even when the waiting coroutine has already been cancelled,
     * because the update runs before the isActive check.
     */
    override fun onSuccess(result: V2TIMFriendOperationResult?) {
        val operationResult = result ?: V2TIMFriendOperationResult()
        val relationState =
            when (operationResult.resultCode) {
                // Result code 30539 marks the request as pending. Every other code, including that
                // of a default result built from null, marks the pair as friends.
                30539 -> FriendRelationState.REQUEST_PENDING
                else -> FriendRelationState.FRIEND
            }
        updateRelationState(userId, relationState)
        if (continuation.isActive) {
            continuation.resume(operationResult)
        }
    }

    /**
     * A failed add leaves the stored relation state untouched.
     */
    override fun onError(
        code: Int,
        desc: String?,
    ) {
        if (continuation.isActive) {
            continuation.resumeWithException(
                IllegalStateException(desc ?: "添加好友失败：$code"),
            )
        }
    }
}

private class DeleteFriendRequestCallback(
    private val continuation: kotlinx.coroutines.CancellableContinuation<Unit>,
) : V2TIMCallback {
    override fun onSuccess() {
        if (continuation.isActive) {
            continuation.resume(Unit)
        }
    }

    override fun onError(
        code: Int,
        desc: String?,
    ) {
        if (continuation.isActive) {
            continuation.resumeWithException(
                IllegalStateException(desc ?: "删除好友申请失败：$code"),
            )
        }
    }
}

private class FriendApplicationListCallback(
    private val continuation: kotlinx.coroutines.CancellableContinuation<V2TIMFriendApplicationResult>,
) : V2TIMValueCallback<V2TIMFriendApplicationResult> {
    override fun onSuccess(result: V2TIMFriendApplicationResult?) {
        if (continuation.isActive) {
            // A null result resumes with an empty result object rather than failing.
            continuation.resume(result ?: V2TIMFriendApplicationResult())
        }
    }

    override fun onError(
        code: Int,
        desc: String?,
    ) {
        if (continuation.isActive) {
            continuation.resumeWithException(
                IllegalStateException(desc ?: "获取好友申请列表失败：$code"),
            )
        }
    }
}

private class AcceptFriendCallback(
    private val continuation: kotlinx.coroutines.CancellableContinuation<V2TIMFriendOperationResult>,
) : V2TIMValueCallback<V2TIMFriendOperationResult> {
    override fun onSuccess(result: V2TIMFriendOperationResult?) {
        if (continuation.isActive) {
            continuation.resume(result ?: V2TIMFriendOperationResult())
        }
    }

    override fun onError(
        code: Int,
        desc: String?,
    ) {
        if (continuation.isActive) {
            continuation.resumeWithException(
                IllegalStateException(desc ?: "同意好友申请失败：$code"),
            )
        }
    }
}

private class RejectFriendCallback(
    private val continuation: kotlinx.coroutines.CancellableContinuation<V2TIMFriendOperationResult>,
) : V2TIMValueCallback<V2TIMFriendOperationResult> {
    override fun onSuccess(result: V2TIMFriendOperationResult?) {
        if (continuation.isActive) {
            continuation.resume(result ?: V2TIMFriendOperationResult())
        }
    }

    override fun onError(
        code: Int,
        desc: String?,
    ) {
        if (continuation.isActive) {
            continuation.resumeWithException(
                IllegalStateException(desc ?: "拒绝好友申请失败：$code"),
            )
        }
    }
}
