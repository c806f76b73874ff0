/*
 * Wraps the IM SDK's group operations in suspend functions and turns its group events into flows
 * and app callbacks. Each request suspends in suspendCancellableCoroutine and hands the SDK a
 * small callback class. That class resumes only while the continuation is still active and turns
 * an SDK error into an IllegalStateException carrying a readable message. One SDK group listener
 * is added by registerListener and removed by resetState. It feeds the muteStateChanges flow, the
 * unread application count and the registered GroupEventCallback list. resetState clears all
 * account-level state together: the scope's running jobs, the dismissal notifier, the count job
 * and the unread count.
 */
package com.dx.show.app.data.repository

import app.model.ConversationType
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
import com.dx.show.app.core.util.GroupPermissionSnapshot
import com.dx.show.app.core.util.resolveDisplayName
import com.tencent.imsdk.v2.V2TIMGroupApplication
import com.tencent.imsdk.v2.V2TIMGroupApplicationResult
import com.tencent.imsdk.v2.V2TIMGroupChangeInfo
import com.tencent.imsdk.v2.V2TIMGroupInfo
import com.tencent.imsdk.v2.V2TIMGroupListener
import com.tencent.imsdk.v2.V2TIMGroupMemberChangeInfo
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo
import com.tencent.imsdk.v2.V2TIMGroupMemberOperationResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Singleton, so the listener flag, the callback list, the flows and the scope are shared by every
 * caller in the process.
 */
object GroupRepository {
    /**
     * The SDK request is not cancelled with the caller; if the caller goes away first,
     * DismissGroupCallback still runs its cleanup and then skips the resume. accountKey is
     * captured at call time so the callback can tell whether the same session is still logged in.
     */
    suspend fun dismissGroupSuspend(groupId: String, accountKey: String): Unit =
        suspendCancellableCoroutine { cont ->
            V2TIMManager.getInstance().dismissGroup(groupId, DismissGroupCallback(accountKey, groupId, cont))
        }

    /**
     * Handed to GroupNotificationGuard as its refresh step. Other exceptions are only logged, so a
     * failed refresh does not fail the dismissal flow, while CancellationException is rethrown so
     * that cancellation still propagates.
     */
    private suspend fun refreshConversationAfterDismissal(groupId: String) {
        try {
            ConversationRepository.refreshConversation(
                ConversationType.GROUP,
                groupId,
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            CrashLogger.error("Refresh conversation after group dismissal failed", e)
        }
    }

    /**
     * Creates a local system message in the group conversation that says the group was dismissed,
     * with the operator id as its icon and action "group_dismissed", then delivers it. Any failure
     * propagates to the guard that called it.
     */
    private suspend fun groupDismissedNotice(groupId: String, operatorILinkId: String) {
        val message = MessageRepository.sendSystemMessage(
            type = ConversationType.GROUP,
            targetId = groupId,
            icon = operatorILinkId,
            text = "当前群聊已被解散",
            action = "group_dismissed"
        )
        MessageRepository.deliverMessage(message)
    }

    /**
     * filter and nextSeq are kept only for the error log, where firstPage is true exactly when
     * nextSeq is 0.
     */
    private class FetchMemberPageCallback(
        private val continuation: CancellableContinuation<V2TIMGroupMemberInfoResult>,
        private val filter: Int,
        private val nextSeq: Long,
    ) : V2TIMValueCallback<V2TIMGroupMemberInfoResult> {
        override fun onSuccess(result: V2TIMGroupMemberInfoResult?) {
            // A callback that arrives after the caller was cancelled is dropped instead of
            // resuming a finished continuation.
            if (!continuation.isActive) return
            // A null result counts as a failure, so callers of loadGroupMemberPage never get null.
            if (result == null) {
                continuation.resumeWithException(IllegalStateException("获取群成员失败：返回结果为空"))
                return
            }
            continuation.resume(result)
        }

        override fun onError(code: Int, desc: String?) {
            if (!continuation.isActive) return
            CrashLogger.warn("GroupSdk", "op: fetchGroupMemberPage, code: $code, filter: $filter, firstPage: ${nextSeq == 0L}")
            continuation.resumeWithException(IllegalStateException(desc ?: "获取群成员失败：$code"))
        }
    }

    /**
     * Holds one processed-application event and replays it into whichever callback it is given.
     */
    class GroupJoinReplyLambda(
        private val groupId: String,
        private val member: V2TIMGroupMemberInfo,
        private val isAgreeJoin: Boolean,
        private val opReason: String,
    ) {
        fun handleJoinReply(callback: GroupEventCallback) {
            callback.onJoinApplicationProcessed(groupId, member, isAgreeJoin, opReason)
        }
    }

    /**
     * Holds a group, a member and a reason and forwards them to onJoinApplicationReceived of the
     * given callback.
     */
    class GroupMemberRemoveLambda(
        private val groupId: String,
        private val member: V2TIMGroupMemberInfo,
        private val opReason: String,
    ) {
        fun handleRemoval(callback: GroupEventCallback) {
            callback.onJoinApplicationReceived(groupId, member, opReason)
        }
    }

    /**
     * Holds the members who entered a group and forwards them to onMembersEntered of the given
     * callback.
     */
    class GroupInviteLambda(
        private val groupId: String,
        private val memberList: List<V2TIMGroupMemberInfo>,
    ) {
        fun handleInvite(callback: GroupEventCallback) {
            callback.onMembersEntered(groupId, memberList)
        }
    }

    /**
     * Completion handler for dismissGroupSuspend. On success it does local flag cleanup before it
     * resumes the caller.
     */
    private class DismissGroupCallback(
        private val accountKey: String,
        private val groupId: String,
        private val cont: kotlinx.coroutines.CancellableContinuation<Unit>,
    ) : V2TIMCallback {
        override fun onSuccess() {
            // Local cleanup only applies when the session that dismissed the group is still the logged-in one
            val currentAccountKey = AuthSessionManager.getLoginResult()?.let { it.sessionAccountKey() }
            // When nobody is logged in, currentAccountKey is null and never matches, so the read
            // flag is left alone.
            if (accountKey == currentAccountKey) {
                ReadGroupFlagStore.clearFlag(groupId)
            }
            // The flag is cleared even if the caller has already been cancelled; only the resume
            // depends on isActive.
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
        /**
         * The new owner's role changes, so the group id goes out on muteStateChanges before the
         * caller resumes. This emit also happens when the caller has already been cancelled.
         */
        override fun onSuccess() {
            emitMuteStateChange(groupId)
            if (cont.isActive) cont.resume(Unit)
        }

        override fun onError(errorCode: Int, errorMsg: String?) {
            if (cont.isActive) {
                // Only the error code goes into the message; errorMsg is not used.
                cont.resumeWithException(IllegalStateException("转让群主失败（$errorCode）"))
            }
        }
    }

    /**
     * Used by setNameCard. The message is the SDK's desc, or a default text, followed by the code
     * in brackets.
     */
    private class ModifyGroupNameCallback(
        private val continuation: kotlinx.coroutines.CancellableContinuation<Unit>,
    ) : V2TIMCallback {
        override fun onSuccess() {
            if (continuation.isActive) continuation.resume(Unit)
        }

        override fun onError(code: Int, desc: String?) {
            if (continuation.isActive) {
                continuation.resumeWithException(IllegalStateException("${desc ?: "修改群昵称失败"}（$code）"))
            }
        }
    }

    /**
     * Shared by every updateGroupInfo call. The SDK's desc is used as the message when present,
     * otherwise the caller's errorMessage plus the code.
     */
    private class GenericGroupCallback(
        private val continuation: kotlinx.coroutines.CancellableContinuation<Unit>,
        private val errorMessage: String,
    ) : V2TIMCallback {
        override fun onSuccess() {
            if (continuation.isActive) continuation.resume(Unit)
        }

        override fun onError(code: Int, desc: String?) {
            if (continuation.isActive) {
                continuation.resumeWithException(IllegalStateException(desc ?: "$errorMessage：$code"))
            }
        }
    }

    private class CreateGroupCallback(
        private val continuation: kotlinx.coroutines.CancellableContinuation<String>,
        private val members: List<V2TIMCreateGroupMemberInfo>,
    ) : V2TIMValueCallback<String> {
        override fun onSuccess(groupId: String?) {
            // A null id from the SDK resumes with an empty string instead of failing.
            if (continuation.isActive) continuation.resume(groupId ?: "")
        }

        override fun onError(code: Int, desc: String?) {
            if (continuation.isActive) {
                // The log records only the operation, the code and the number of members sent.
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
                // Only the code goes into the message; desc is not used.
                continuation.resumeWithException(IllegalStateException("修改管理员失败（$code）"))
            }
        }
    }

    /** 群事件回调接口 */
    interface GroupEventCallback {
        /**
         * The empty default bodies let an implementation override only the events it needs.
         */
        fun onJoinApplicationProcessed(
            groupID: String, member: V2TIMGroupMemberInfo, isAgreeJoin: Boolean, opReason: String
        ) {}
        fun onMembersEntered(groupID: String, memberList: List<V2TIMGroupMemberInfo>) {}
        fun onJoinApplicationReceived(groupID: String, member: V2TIMGroupMemberInfo, opReason: String) {}
    }

    /**
     * displayName comes from resolveDisplayName over remark, name card and nickname. The three raw
     * fields are kept with nulls turned into empty strings, and role is the SDK's integer member
     * role.
     */
    data class GroupMemberProfile(
        val userId: String,
        val displayName: String,
        val avatarUrl: String,
        val role: Int,
        val friendRemark: String,
        val nameCard: String,
        val nickName: String
    )

    /**
     * SupervisorJob keeps one failed job from cancelling the scope or its siblings. Main.immediate
     * runs launched work on the main thread, without a dispatch when the caller is already there.
     * resetState cancels only the children, so the scope stays usable.
     */
    private val groupEventScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * The running application-count sync; refreshApplicationCount will not start a second one
     * while this job is active.
     */
    private var groupApplicationCountJob: Job? = null
    /**
     * A var because resetState replaces it, so whatever the guard remembers does not carry over to
     * the next account.
     */
    private var groupDismissalNotifier: GroupNotificationGuard = createDismissalNotifier()

    /**
     * Does two jobs: it ensures the SDK listener is added once, and it gates the removal and
     * dismissal handlers, which do nothing while it is false.
     */
    private val groupListenerRegistered = AtomicBoolean(false)
    /**
     * Copy-on-write, so notifyCallbacks can iterate while callbacks are added or removed on other
     * threads.
     */
    private val groupEventCallbacks = CopyOnWriteArrayList<GroupEventCallback>()

    private val _groupApplicationUnreadCount = MutableStateFlow(0)
    /**
     * With no replay, emits are lost while nobody collects. The 64-slot buffer lets tryEmit
     * succeed without suspending until slow collectors fall 64 events behind; past that, tryEmit
     * returns false and the event is dropped.
     */
    private val _muteStateChanges = MutableSharedFlow<String>(extraBufferCapacity = 64)

    /** 入群申请未读数流 */
    val groupApplicationUnreadCount: StateFlow<Int> = _groupApplicationUnreadCount.asStateFlow()
    /** 群禁言/管理员状态变更事件流，值为变更的 groupId */
    val muteStateChanges: SharedFlow<String> = _muteStateChanges.asSharedFlow()

    /**
     * Safe to call repeatedly: compareAndSet adds the SDK listener only on the first call after
     * start or reset, while the count refresh runs on every call.
     */
    fun registerListener() {
        if (groupListenerRegistered.compareAndSet(false, true)) {
            V2TIMManager.getInstance().addGroupListener(sdkGroupListener)
        }
        refreshApplicationCount()
    }

    /**
     * A callback that is already registered is not added again, so it receives each event once.
     */
    fun addCallback(callback: GroupEventCallback) {
        if (!groupEventCallbacks.contains(callback)) {
            groupEventCallbacks.add(callback)
        }
    }

    fun removeCallback(callback: GroupEventCallback) {
        groupEventCallbacks.remove(callback)
    }

    /**
     * Reads the IM login user and the session key before suspending, then passes the guard a
     * lambda that dismisses the group through the SDK using that key.
     */
    suspend fun notifyDismissal(groupId: String) {
        val currentUser = V2TIMManager.getInstance().loginUser.orEmpty()
        val sessionAccountKey = AuthSessionManager.loginResult?.sessionAccountKey()
        groupDismissalNotifier.dismissGroupNotification(groupId, currentUser) {
            dismissGroupSuspend(groupId, sessionAccountKey.orEmpty())
        }
    }

    /** Inserts the dismissal notice once per group and operator, then refreshes the conversation. */
    private fun createDismissalNotifier(): GroupNotificationGuard =
        GroupNotificationGuard(::refreshConversationAfterDismissal, ::groupDismissedNotice)

    /**
     * Returns at once while a sync is running, so a burst of SDK events leads to one sync. A call
     * made during a running sync does not schedule another.
     */
    fun refreshApplicationCount() {
        if (groupApplicationCountJob?.isActive == true) return
        groupApplicationCountJob = groupEventScope.launch {
            ApplicationSyncLambda()()
        }
    }

    // ==================== 群信息 ====================

    suspend fun updateGroupInfo(groupInfo: V2TIMGroupInfo, message: String) = suspendCancellableCoroutine<Unit> { cont ->
        val groupId = groupInfo.groupID
        // A null or blank group id completes at once without any SDK request.
        if (groupId.isNullOrBlank()) { cont.resume(Unit); return@suspendCancellableCoroutine }
        V2TIMManager.getGroupManager().setGroupInfo(groupInfo, GenericGroupCallback(cont, message))
    }

    /**
     * Sends an info object that carries only the id and the new name.
     */
    suspend fun renameGroup(groupId: String, name: String) = updateGroupInfo(
        V2TIMGroupInfo().apply { groupID = groupId; groupName = name }, message = "修改群名称失败"
    )

    suspend fun updateGroupNotice(groupId: String, notice: String) = updateGroupInfo(
        V2TIMGroupInfo().apply { groupID = groupId; notification = notice }, message = "修改群公告失败"
    )

    /**
     * A blank id returns null without a request. Otherwise it fetches a batch of one and returns
     * null if the SDK returns no group.
     */
    suspend fun getGroupInfo(groupId: String): V2TIMGroupInfo? =
        if (groupId.isBlank()) null else fetchGroupsInfo(listOf(groupId)).firstOrNull()

    // ==================== 群成员 ====================

    suspend fun kickMembers(
        groupId: String, userIds: List<String>
    ): List<V2TIMGroupMemberOperationResult> = suspendCancellableCoroutine { cont ->
        V2TIMManager.getGroupManager().kickGroupMember(
            groupId, userIds.distinct(), "", 0, RemoveGroupMembersCallback(cont, userIds)
        )
    }

    /**
     * Duplicate and blank ids are removed first. A blank group id or an empty list returns an
     * empty result without calling the SDK.
     */
    suspend fun inviteMembers(
        groupId: String, userIds: List<String>
    ): List<V2TIMGroupMemberOperationResult> = suspendCancellableCoroutine { cont ->
        val validIds = userIds.distinct().filter { it.isNotBlank() }
        if (groupId.isBlank() || validIds.isEmpty()) { cont.resume(emptyList()); return@suspendCancellableCoroutine }
        V2TIMManager.getGroupManager().inviteUserToGroup(groupId, validIds, InviteMembersCallback(cont, validIds))
    }

    /**
     * Pages through the member list starting at sequence 0 until the SDK returns a nextSeq of 0.
     * For example, pages that return nextSeq 100 and then 0 take two requests. A failed page
     * throws and discards the pages already loaded. Members with blank ids are skipped.
     */
    suspend fun getGroupMembers(groupId: String): List<GroupMemberProfile> {
        if (groupId.isBlank()) return emptyList()
        val members = mutableListOf<GroupMemberProfile>()
        var nextSeq = 0L
        do {
            val result = loadGroupMemberPage(groupId, nextSeq)
            result.memberInfoList.orEmpty().forEach { member ->
                val userId = member.userID.orEmpty()
                if (userId.isNotBlank()) members.add(GroupMemberProfile(
                    userId = userId, displayName = resolveDisplayName(userId, member.friendRemark, member.nameCard, member.nickName),
                    avatarUrl = member.faceUrl.orEmpty(), role = member.role,
                    friendRemark = member.friendRemark.orEmpty(), nameCard = member.nameCard.orEmpty(), nickName = member.nickName.orEmpty()
                ))
            }
            nextSeq = result.nextSeq
        } while (nextSeq > 0)
        // distinctBy keeps the first profile for each userId, so a member who appears on two pages
        // is listed once.
        return members.distinctBy { it.userId }
    }

    /** The face URLs of up to nine members (owner and admins first), which make up the group's avatar. */
    suspend fun getMemberIds(groupId: String): List<String> =
        fetchMemberFaceUrls(GroupMemberInfoLambda(groupId)::invoke)

    /**
     * Blank ids are dropped and duplicates removed, then the ids are requested in chunks of 50,
     * one after another. For example, 120 ids take three requests of 50, 50 and 20. Ids the SDK
     * does not return are missing from the map, and a failed chunk throws, losing the names
     * already collected.
     */
    suspend fun getMemberDisplayNames(
        groupId: String, userIds: List<String>
    ): Map<String, String> {
        if (groupId.isBlank()) return emptyMap()
        val result = mutableMapOf<String, String>()
        userIds.filter { it.isNotBlank() }.distinct().chunked(50).forEach { chunk ->
            val members = suspendCancellableCoroutine<List<V2TIMGroupMemberFullInfo>> { cont ->
                V2TIMManager.getGroupManager().getGroupMembersInfo(groupId, chunk, GroupMemberNickCallback(cont))
            }
            members.forEach { member ->
                val userId = member.userID.orEmpty()
                if (userId.isNotBlank()) result[userId] = resolveDisplayName(userId, member.friendRemark, member.nameCard, member.nickName)
            }
        }
        return result
    }

    // ==================== 管理 ====================

    suspend fun transferOwner(groupId: String, newOwnerId: String) = suspendCancellableCoroutine<Unit> { cont ->
        V2TIMManager.getGroupManager().transferGroupOwner(groupId, newOwnerId, TransferOwnerCallback(groupId, cont))
    }

    suspend fun setMemberAdmin(groupId: String, userId: String, isAdmin: Boolean) = suspendCancellableCoroutine<Unit> { cont ->
        // 300 = 管理员, 200 = 普通成员
        val role = if (isAdmin) 300 else 200
        V2TIMManager.getGroupManager().setGroupMemberRole(groupId, userId, role, SetAdminCallback(cont))
    }

    /**
     * seconds is passed to the SDK unchanged.
     */
    suspend fun setMemberMuted(groupId: String, userId: String, seconds: Int) = suspendCancellableCoroutine<Unit> { cont ->
        V2TIMManager.getGroupManager().muteGroupMember(groupId, userId, seconds, SetMemberMuteCallback(cont))
    }

    /**
     * The group id goes to SetAllMuteCallback together with the flag.
     */
    suspend fun setAllMembersMuted(groupId: String, muted: Boolean) = suspendCancellableCoroutine<Unit> { cont ->
        V2TIMManager.getGroupManager().muteAllGroupMembers(groupId, muted, SetAllMuteCallback(groupId, cont))
    }

    // ==================== 权限 ====================

    suspend fun getGroupPermissions(groupId: String): GroupPermissionSnapshot {
        // Three steps in order, and each can throw: group info (a blank id returns null and so
        // throws here), then the login check, then the current user's own member record.
        val groupInfo = getGroupInfo(groupId) ?: throw IllegalStateException("获取群资料失败")
        val currentUserId = V2TIMManager.getInstance().loginUser.orEmpty()
        if (currentUserId.isBlank()) throw IllegalStateException("当前 IM 账号未登录")
        val currentMember = suspendCancellableCoroutine<V2TIMGroupMemberFullInfo> { cont ->
            V2TIMManager.getGroupManager().getGroupMembersInfo(
                groupId, listOf(currentUserId), FindGroupMemberCallback(cont, currentUserId)
            )
        }
        // Combines the group-wide mute flag with the current user's role and mute end time.
        return GroupPermissionSnapshot(groupInfo.isAllMuted, currentMember.role, currentMember.muteUntil)
    }

    suspend fun setNameCard(groupId: String, nameCard: String) {
        // Both checks throw before any SDK call. The profile sent carries only the user id and the
        // new name card.
        if (groupId.isBlank()) throw IllegalArgumentException("群信息异常")
        val currentUserId = V2TIMManager.getInstance().loginUser.orEmpty()
        if (currentUserId.isBlank()) throw IllegalStateException("当前 IM 账号未登录")
        val profile = V2TIMGroupMemberFullInfo().apply {
            userID = currentUserId; this.nameCard = nameCard
        }
        suspendCancellableCoroutine<Unit> { cont ->
            V2TIMManager.getGroupManager().setGroupMemberInfo(groupId, profile, ModifyGroupNameCallback(cont))
        }
    }

    /**
     * option is passed to the SDK as groupApproveOpt without any check.
     */
    suspend fun setJoinApproveOption(groupId: String, option: Int) = updateGroupInfo(
        V2TIMGroupInfo().apply { this.groupID = groupId; groupApproveOpt = option }, message = "修改邀请入群方式失败"
    )

    /**
     * option is passed to the SDK as groupAddOpt without any check.
     */
    suspend fun setJoinAddOption(groupId: String, option: Int) = updateGroupInfo(
        V2TIMGroupInfo().apply { this.groupID = groupId; groupAddOpt = option }, message = "修改申请加群方式失败"
    )

    // ==================== 入群审批 ====================

    suspend fun fetchApplicationList(): V2TIMGroupApplicationResult = suspendCancellableCoroutine { cont ->
        V2TIMManager.getGroupManager().getGroupApplicationList(GroupApplicationCallback(cont))
    }

    fun updateUnreadCount(result: V2TIMGroupApplicationResult) {
        // A negative unread count from the SDK is stored as 0.
        _groupApplicationUnreadCount.value = result.unreadCount.coerceAtLeast(0)
    }

    suspend fun acceptApplication(application: V2TIMGroupApplication, reason: String = "") = suspendCancellableCoroutine<Unit> { cont ->
        V2TIMManager.getGroupManager().acceptGroupApplication(application, reason, JoinApprovalCallback(cont))
    }

    suspend fun markApplicationsRead() = suspendCancellableCoroutine<Unit> { cont ->
        V2TIMManager.getGroupManager().setGroupApplicationRead(MarkApplicationReadCallback(cont))
    }

    /**
     * Creates a "Public" group whose add and approve options are both set to V2TIM_GROUP_ADD_AUTH.
     * The initial member ids have duplicates and blanks removed, and the new group id is returned.
     */
    suspend fun createGroup(
        groupName: String,
        memberUserIds: List<String>
    ): String = suspendCancellableCoroutine { cont ->
        val groupInfo = V2TIMGroupInfo().apply {
            this.groupName = groupName
            groupType = "Public"
            this.groupAddOpt = V2TIMGroupInfo.V2TIM_GROUP_ADD_AUTH
            groupApproveOpt = V2TIMGroupInfo.V2TIM_GROUP_ADD_AUTH
        }
        val members = memberUserIds.distinct().filter { it.isNotBlank() }.map {
            V2TIMCreateGroupMemberInfo().also { mi -> mi.userID = it }
        }
        V2TIMManager.getGroupManager().createGroup(groupInfo, members, CreateGroupCallback(cont, members))
    }

    // ==================== 退群 ====================

    suspend fun quitGroup(groupId: String) = suspendCancellableCoroutine<Unit> { cont ->
        if (groupId.isBlank()) { cont.resume(Unit); return@suspendCancellableCoroutine }
        // Reached only with a non-blank id; a blank id resumes at once without a request.
        V2TIMManager.getInstance().quitGroup(groupId, QuitGroupCallback(cont))
    }

    /** 清除账号级别状态 */
    fun resetState() {
        // Cancelling the jobs first stops any running count sync or removal refresh before the
        // notifier is swapped. Setting the job to null lets the next refreshApplicationCount
        // launch a new sync. The listener is removed only if it was registered, which also stops
        // the removal handlers.
        groupEventScope.coroutineContext.cancelChildren()
        groupDismissalNotifier = createDismissalNotifier()
        groupApplicationCountJob = null
        _groupApplicationUnreadCount.value = 0
        if (groupListenerRegistered.compareAndSet(true, false)) {
            V2TIMManager.getInstance().removeGroupListener(sdkGroupListener)
        }
    }

    // ==================== SDK 请求 ====================

    internal suspend fun loadGroupMemberPage(
        groupId: String, nextSeq: Long, filter: Int = 0
    ): V2TIMGroupMemberInfoResult = suspendCancellableCoroutine { cont ->
        V2TIMManager.getGroupManager().getGroupMemberList(groupId, filter, nextSeq, FetchMemberPageCallback(cont, filter, nextSeq))
    }

    /**
     * An empty id list returns an empty result without calling the SDK.
     */
    suspend fun fetchGroupsInfo(groupIds: List<String>): List<V2TIMGroupInfo> =
        suspendCancellableCoroutine { cont ->
            if (groupIds.isEmpty()) { cont.resume(emptyList()); return@suspendCancellableCoroutine }
            V2TIMManager.getGroupManager().getGroupsInfo(groupIds, GroupInfoListCallback(cont, groupIds))
        }

    suspend fun fetchJoinedGroups(): List<V2TIMGroupInfo> =
        suspendCancellableCoroutine { cont ->
            V2TIMManager.getGroupManager().getJoinedGroupList(JoinedGroupsCallback(cont))
        }

    // ==================== SDK 事件实现 ====================

    private val sdkGroupListener = object : V2TIMGroupListener() {
        // Dismissal and recycling are handled in the same way, through processGroupRemoval.
        override fun onGroupDismissed(groupID: String, opUser: V2TIMGroupMemberInfo) {
            processGroupRemoval(groupId = groupID)
        }

        override fun onGroupInfoChanged(groupID: String, changeInfos: List<V2TIMGroupChangeInfo>) {
            // Emits the group id once if any change has type 8 or 5; all other change types emit
            // nothing.
            if (changeInfos.any { it.type == 8 || it.type == 5 }) _muteStateChanges.tryEmit(groupID)
        }

        override fun onGrantAdministrator(groupID: String, opUser: V2TIMGroupMemberInfo, memberList: List<V2TIMGroupMemberInfo>) {
            // Emits only when the logged-in user is among the members made admin.
            if (memberList.any { it.userID == V2TIMManager.getInstance().loginUser }) _muteStateChanges.tryEmit(groupID)
        }

        override fun onRevokeAdministrator(groupID: String, opUser: V2TIMGroupMemberInfo, memberList: List<V2TIMGroupMemberInfo>) {
            // Emits only when the logged-in user is among the members whose admin role was
            // revoked.
            if (memberList.any { it.userID == V2TIMManager.getInstance().loginUser }) _muteStateChanges.tryEmit(groupID)
        }

        override fun onGroupRecycled(groupID: String, opUser: V2TIMGroupMemberInfo) {
            processGroupRemoval(groupId = groupID)
        }

        override fun onMemberInfoChanged(groupID: String, changeInfoList: List<V2TIMGroupMemberChangeInfo>) {
            // Any change to the logged-in user's own member info emits, whatever field changed.
            if (changeInfoList.any { it.userID == V2TIMManager.getInstance().loginUser }) _muteStateChanges.tryEmit(groupID)
        }

        // Emits for both muting and unmuting, whatever the value of isMute.
        override fun onAllGroupMembersMuted(groupID: String, isMute: Boolean) { _muteStateChanges.tryEmit(groupID) }

        override fun onMemberEnter(groupID: String, memberList: List<V2TIMGroupMemberInfo>) {
            // The count sync runs before the app callbacks are notified.
            refreshApplicationCount()
            notifyCallbacks { it.onMembersEntered(groupID, memberList) }
        }

        override fun onReceiveJoinApplication(groupID: String, member: V2TIMGroupMemberInfo, opReason: String) {
            // The red-dot event fires first, then the count sync, then the app callbacks.
            GroupApplicationNotifier.emitRedDotEvent()
            refreshApplicationCount()
            notifyCallbacks { it.onJoinApplicationReceived(groupID, member, opReason) }
        }

        override fun onApplicationProcessed(groupID: String, member: V2TIMGroupMemberInfo, isAgreeJoin: Boolean, opReason: String) {
            refreshApplicationCount()
            notifyCallbacks { it.onJoinApplicationProcessed(groupID, member, isAgreeJoin, opReason) }
        }
    }

    // ==================== 回调帮助方法 ====================

    internal suspend fun insertDismissalNotification(groupId: String) {
        // Does nothing while no listener is registered, for example after resetState. Other
        // failures are logged, while cancellation is rethrown to the caller.
        if (!groupListenerRegistered.get()) return
        val currentUser = V2TIMManager.getInstance().loginUser.orEmpty()
        try {
            groupDismissalNotifier.notifyGroupOnce(groupId, currentUser)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            CrashLogger.error("Insert group dismissal notification failed", e)
        }
    }

    private fun processGroupRemoval(groupId: String) {
        // The read flag is cleared at once on the calling thread. The refresh runs in
        // groupEventScope, so resetState can cancel it.
        if (!groupListenerRegistered.get()) return
        ReadGroupFlagStore.clearFlag(groupId)
        groupEventScope.launch {
            GroupRefreshLambda(groupId)()
        }
    }

    /**
     * Public, so code outside the listener, such as TransferOwnerCallback, can signal a role or
     * mute change.
     */
    fun emitMuteStateChange(groupId: String) { _muteStateChanges.tryEmit(groupId) }

    private fun notifyCallbacks(event: (GroupEventCallback) -> Unit) {
        // Each callback runs inside runCatching, so one that throws is logged and does not stop
        // the others from being notified.
        groupEventCallbacks.forEach { callback -> runCatching { event(callback) }.onFailure(CrashLogger::error) }
    }
}
