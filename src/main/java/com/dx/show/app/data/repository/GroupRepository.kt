package com.dx.show.app.data.repository

import chat.ConversationType
import com.dx.show.app.data.model.entities.sessionAccountKey
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMCreateGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMValueCallback
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import app.logging.CrashLogger

object GroupRepository {
    /**
     * Suspends until the SDK reports back. No cancellation handler is registered, so cancelling
     * the caller does not stop the SDK request, and the dismissal can still finish on the server.
     */
    suspend fun dismissGroupSuspend(groupId: String, accountKey: String): Unit =
        suspendCancellableCoroutine { cont ->
            V2TIMManager.getInstance().dismissGroup(groupId, DismissGroupCallback(accountKey, groupId, cont))
        }

    private suspend fun refreshConversationAfterDismissal(groupId: String) {
        try {
            ConversationRepository.refreshConversation(
                ConversationType.GROUP,
                groupId,
            )
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation still propagates. Every other failure is only
            // logged, so a failed refresh never fails the dismissal flow.
            throw e
        } catch (e: Exception) {
            CrashLogger.error("Refresh conversation after group dismissal failed", e)
        }
    }

    private suspend fun groupDismissedNotice(groupId: String, operatorILinkId: String) {
        // The notice is built first and delivered as a separate step, with the operator's id as
        // its icon.
        val message = MessageRepository.sendSystemMessage(
            type = ConversationType.GROUP,
            targetId = groupId,
            icon = operatorILinkId,
            text = "当前群聊已被解散",
            action = "group_dismissed"
        )
        MessageRepository.deliverMessage(message)
    }

    private class FetchMemberPageCallback(
        private val continuation: CancellableContinuation<V2TIMGroupMemberInfoResult>,
        private val filter: Int,
        private val nextSeq: Long,
    ) : V2TIMValueCallback<V2TIMGroupMemberInfoResult> {
        override fun onSuccess(result: V2TIMGroupMemberInfoResult?) {
            // The SDK may answer after the caller was cancelled or already resumed. In that case
            // the result is dropped instead of resuming twice.
            if (!continuation.isActive) return
            // A null result is turned into a failure, so callers always receive a non-null page.
            if (result == null) {
                continuation.resumeWithException(IllegalStateException("获取群成员失败：返回结果为空"))
                return
            }
            continuation.resume(result)
        }

        override fun onError(code: Int, desc: String?) {
            if (!continuation.isActive) return
            // filter and nextSeq are kept only for this log line. nextSeq == 0 marks the first
            // page.
            CrashLogger.warn("GroupSdk", "op: fetchGroupMemberPage, code: $code, filter: $filter, firstPage: ${nextSeq == 0L}")
            continuation.resumeWithException(IllegalStateException(desc ?: "获取群成员失败：$code"))
        }
    }

    /**
     * Holds the reply arguments until a GroupEventCallback is supplied, then forwards them
     * unchanged.
     */
    class GroupJoinReplyLambda(
        private val groupId: String,
        private val member: V2TIMGroupMemberInfo,
        private val isAgreeJoin: Boolean,
        private val opReason: String,
    ) {
        fun handleJoinReply(callback: GroupEventCallback) {
            callback.onApplicationProcessed(groupId, member, isAgreeJoin, opReason)
        }
    }

    class GroupMemberRemoveLambda(
        private val groupId: String,
        private val member: V2TIMGroupMemberInfo,
        private val opReason: String,
    ) {
        fun handleRemoval(callback: GroupEventCallback) {
            callback.onJoinApplicationReceived(groupId, member, opReason)
        }
    }

    class GroupInviteLambda(
        private val groupId: String,
        private val memberList: List<V2TIMGroupMemberInfo>,
    ) {
        fun handleInvite(callback: GroupEventCallback) {
            callback.onMembersEntered(groupId, memberList)
        }
    }

    private class DismissGroupCallback(
        private val accountKey: String,
        private val groupId: String,
        private val cont: kotlinx.coroutines.CancellableContinuation<Unit>,
    ) : V2TIMCallback {
        override fun onSuccess() {
            // Local cleanup only applies when the session that dismissed the group is still the logged-in one
            val currentAccountKey = AuthSessionManager.getLoginResult()?.let { sessionAccountKey(it) }
            if (accountKey == currentAccountKey) {
                ReadGroupFlagStore.clearFlag(groupId)
            }
            // The flag is cleared before resuming, so the caller already sees it cleared when it
            // continues.
            if (cont.isActive) cont.resume(Unit)
        }

        override fun onError(errorCode: Int, errorMsg: String?) {
            if (cont.isActive) {
                cont.resumeWithException(IllegalStateException("解散群聊失败（$errorCode）：${errorMsg ?: ""}"))
            }
        }
    }

    private class TransferOwnerCallback(
        private val groupId: String,
        private val cont: kotlinx.coroutines.CancellableContinuation<Unit>,
    ) : V2TIMCallback {
        override fun onSuccess() {
            // The mute-state event is emitted before the caller resumes, so listeners are notified
            // first.
            groupMuteStateEvent.tryEmit(groupId)
            if (cont.isActive) cont.resume(Unit)
        }

        override fun onError(errorCode: Int, errorMsg: String?) {
            if (cont.isActive) {
                // The SDK's errorMsg is dropped here, and only the code reaches the caller.
                cont.resumeWithException(IllegalStateException("转让群主失败（$errorCode）"))
            }
        }
    }

    private class ModifyGroupNameCallback(
        private val continuation: kotlinx.coroutines.CancellableContinuation<Unit>,
    ) : V2TIMCallback {
        override fun onSuccess() {
            if (continuation.isActive) continuation.resume(Unit)
        }

        override fun onError(code: Int, desc: String?) {
            if (continuation.isActive) {
                // When desc is present, the code is still appended, for example "desc（10007）".
                continuation.resumeWithException(IllegalStateException("${desc ?: "修改群昵称失败"}（$code）"))
            }
        }
    }

    private class GenericGroupCallback(
        private val continuation: kotlinx.coroutines.CancellableContinuation<Unit>,
        private val errorMessage: String,
    ) : V2TIMCallback {
        override fun onSuccess() {
            if (continuation.isActive) continuation.resume(Unit)
        }

        override fun onError(code: Int, desc: String?) {
            if (continuation.isActive) {
                // When desc is present, it is used alone, without errorMessage or the code.
                continuation.resumeWithException(IllegalStateException(desc ?: "$errorMessage：$code"))
            }
        }
    }

    private class CreateGroupCallback(
        private val continuation: kotlinx.coroutines.CancellableContinuation<String>,
        private val members: List<V2TIMCreateGroupMemberInfo>,
    ) : V2TIMValueCallback<String> {
        override fun onSuccess(groupId: String?) {
            // A null group id resumes with an empty string instead of failing.
            if (continuation.isActive) continuation.resume(groupId ?: "")
        }

        override fun onError(code: Int, desc: String?) {
            if (continuation.isActive) {
                CrashLogger.warn(
                    "GroupSdk",
                    "op: createGroup, code: $code, memberCount: ${members.size}"
                )
                continuation.resumeWithException(IllegalStateException(desc ?: "创建群聊失败：$code"))
            }
        }
    }

    private class MarkApplicationReadCallback(
        private val continuation: kotlinx.coroutines.CancellableContinuation<Unit>,
    ) : V2TIMCallback {
        override fun onSuccess() {
            if (continuation.isActive) continuation.resume(Unit)
        }

        override fun onError(code: Int, desc: String?) {
            if (continuation.isActive) {
                continuation.resumeWithException(IllegalStateException(desc ?: "标记群申请已读失败：$code"))
            }
        }
    }

    private class JoinApprovalCallback(
        private val continuation: kotlinx.coroutines.CancellableContinuation<Unit>,
    ) : V2TIMCallback {
        override fun onSuccess() {
            if (continuation.isActive) continuation.resume(Unit)
        }

        override fun onError(code: Int, desc: String?) {
            if (continuation.isActive) {
                continuation.resumeWithException(IllegalStateException(desc ?: "同意群申请失败：$code"))
            }
        }
    }

    private class SetAdminCallback(
        private val continuation: kotlinx.coroutines.CancellableContinuation<Unit>,
    ) : V2TIMCallback {
        override fun onSuccess() {
            if (continuation.isActive) continuation.resume(Unit)
        }

        override fun onError(code: Int, desc: String?) {
            if (continuation.isActive) {
                // Only the code is reported, and desc is ignored.
                continuation.resumeWithException(IllegalStateException("修改管理员失败（$code）"))
            }
        }
    }
}
