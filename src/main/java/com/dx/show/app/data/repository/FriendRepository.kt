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
import com.dx.show.app.core.util.trimToNull
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMFriendApplication
import com.tencent.imsdk.v2.V2TIMFriendshipListener
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.coroutines.suspendCoroutine
import app.model.FriendCustomField
import app.model.ConversationItem
import app.model.ConversationType
import com.dx.show.app.core.util.RbtUserIdValidator
import com.dx.show.app.core.util.formatShowIdText
import com.dx.show.app.data.model.entities.imLoginUserId
import com.tencent.imsdk.v2.V2TIMFriendAddApplication
import com.tencent.imsdk.v2.V2TIMFriendshipManager
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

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
                parseApiData<FollowStatusVO>(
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

    private fun applyUserIds(normalizedUserIds: List<String>) {
        dispatchToCallbacks { it.onFriendsDeleted(normalizedUserIds) }
    }

    /**
     * Keeps only C2C targets and drops blank ids and the current user, keeping first-seen order. A
     * blank currentUserId excludes nobody. Example: targets [a, me, a, b] with self "me" give [a,
     * b].
     */
    fun buildConversationUserIds(currentUserId: String?, conversations: List<ConversationItem.Conversation>): List<String> {
        val selfUserId = currentUserId?.takeIf { it.isNotBlank() }
        return conversations
            .asSequence()
            .filter { it.type == ConversationType.C2C }
            .map(ConversationItem.Conversation::targetId)
            .filter { userId -> userId.isNotBlank() && userId != selfUserId }
            .distinct()
            .toList()
    }

    suspend fun buildConversationUserProfileMap(
        userIds: List<String>,
        friendInfoMap: Map<String, V2TIMFriendInfo>,
        imUserInfoMap: Map<String, V2TIMUserFullInfo>,
        imDisplayNameHints: Map<String, String> = emptyMap(),
        avatarUrlHints: Map<String, String> = emptyMap(),
    ): Map<String, ImFriendDisplayProfile> {
        // An empty input returns at once, without switching dispatcher.
        if (userIds.isEmpty()) return emptyMap()
        return buildUserProfileMap(
            userIds = userIds,
            friendInfoMap = friendInfoMap,
            imUserInfoMap = imUserInfoMap,
            imDisplayNameHints = imDisplayNameHints,
            avatarUrlHints = avatarUrlHints,
        )
    }

    suspend fun buildFriendProfileMap(
        userIds: List<String>,
        friendInfoMap: Map<String, V2TIMFriendInfo>,
        imUserInfoMap: Map<String, V2TIMUserFullInfo>,
        imDisplayNameHints: Map<String, String> = emptyMap(),
        avatarUrlHints: Map<String, String> = emptyMap(),
    ): Map<String, ImFriendDisplayProfile> {
        if (userIds.isEmpty()) return emptyMap()
        return buildUserProfileMap(
            userIds = userIds,
            friendInfoMap = friendInfoMap,
            imUserInfoMap = imUserInfoMap,
            imDisplayNameHints = imDisplayNameHints,
            avatarUrlHints = avatarUrlHints,
        )
    }

    /**
     * The result keeps the order of userIds because it is a LinkedHashMap. A duplicate id
     * overwrites its own entry and keeps its first position.
     */
    private suspend fun buildUserProfileMap(
        userIds: List<String>,
        friendInfoMap: Map<String, V2TIMFriendInfo>,
        imUserInfoMap: Map<String, V2TIMUserFullInfo>,
        imDisplayNameHints: Map<String, String> = emptyMap(),
        avatarUrlHints: Map<String, String> = emptyMap(),
    ): Map<String, ImFriendDisplayProfile> = withContext(Dispatchers.IO) {
        val profiles = LinkedHashMap<String, ImFriendDisplayProfile>()
        for (userId in userIds) {
            val friendInfo = friendInfoMap[userId]
            // The profile inside the friend entry wins over the separately fetched IM user info.
            val userProfile = friendInfo?.userProfile ?: imUserInfoMap[userId]
            val resolvedRemark = friendInfo?.friendRemark.trimToNull()
            // Nickname sources in order: friend profile, IM user info, then the caller's
            // display-name hint.
            val resolvedNickName = userProfile?.nickName.nullIfSelf(userId)
                ?: imUserInfoMap[userId]?.nickName.nullIfSelf(userId)
                ?: imDisplayNameHints[userId].nullIfSelf(userId)
            // Nickname first, then the stored fallback nickname, finally resolve (and store) a new one.
            val fallbackName = resolvedNickName
                ?: friendInfo?.forwardReadFallbackNickname()
                ?: resolveAndStoreFallbackName(userId, friendInfo)

            // A remark set by the current user outranks any nickname.
            profiles[userId] = ImFriendDisplayProfile(
                userId = userId,
                displayName = resolvedRemark ?: resolvedNickName ?: fallbackName,
                avatarUrl = userProfile?.faceUrl.trimToNull()
                    ?: imUserInfoMap[userId]?.faceUrl.trimToNull()
                    ?: avatarUrlHints[userId].trimToNull().orEmpty(),
                friendRemark = resolvedRemark.orEmpty(),
                defaultDisplayName = fallbackName,
                friendCustomFields = friendInfo?.let { info ->
                    FriendCustomField.entries.associateWith { field -> field.valueFrom(info.friendCustomInfo) }
                },
            )
        }
        profiles
    }

    /**
     * suspendCoroutine is not cancellable, so cancelling the caller still waits for the SDK
     * callback.
     */
    suspend fun fetchFriendList(): List<V2TIMFriendInfo> {
        return withContext(Dispatchers.IO) {
            suspendCoroutine { continuation ->
                V2TIMManager.getFriendshipManager().getFriendList(object : V2TIMValueCallback<List<V2TIMFriendInfo>> {
                    override fun onSuccess(friendList: List<V2TIMFriendInfo>) {
                        continuation.resume(friendList)
                    }

                    override fun onError(code: Int, desc: String?) {
                        continuation.resumeWithException(
                            IllegalStateException(desc ?: "获取 IM 好友列表失败：$code"),
                        )
                    }
                })
            }
        }
    }

    suspend fun fetchFriendApplicationList(): V2TIMFriendApplicationResult {
        return withContext(Dispatchers.IO) {
            suspendCoroutine { continuation ->
                V2TIMManager.getFriendshipManager().getFriendApplicationList(
                    object : V2TIMValueCallback<V2TIMFriendApplicationResult> {
                        override fun onSuccess(result: V2TIMFriendApplicationResult) {
                            continuation.resume(result)
                        }

                        override fun onError(code: Int, desc: String?) {
                            continuation.resumeWithException(
                                IllegalStateException(desc ?: "获取 IM 好友请求失败：$code"),
                            )
                        }
                    },
                )
            }
        }
    }

    /**
     * Failures that isFriendApplicationMetaStale accepts are swallowed, so the call still
     * completes. Every other failure is rethrown.
     */
    suspend fun markFriendApplicationsRead() {
        withContext(Dispatchers.IO) {
            try {
                suspendCancellableCoroutine<Unit> { continuation ->
                    V2TIMManager.getFriendshipManager().setFriendApplicationRead(MarkApplicationsReadCallback(continuation))
                }
            } catch (e: Exception) {
                if (!isFriendApplicationMetaStale(e)) throw e
            }
        }
    }

    /**
     * The isActive checks stop a resume after the caller was cancelled.
     */
    private class MarkApplicationsReadCallback(
        private val continuation: CancellableContinuation<Unit>,
    ) : V2TIMCallback {
        override fun onError(code: Int, desc: String?) {
            if (continuation.isActive) {
                continuation.resumeWithException(IllegalStateException(desc ?: "标记好友申请已读失败：$code"))
            }
        }

        /**
         * The pending count job is cancelled and the unread count is zeroed before resuming. This
         * way the caller already sees 0 when it continues.
         */
        override fun onSuccess() {
            friendApplicationCountJob?.cancel()
            friendApplicationCountJob = null
            _friendApplicationUnreadCount.value = 0
            if (continuation.isActive) continuation.resume(Unit)
        }
    }

    suspend fun acceptFriendApplication(userId: String) {
        processFriendApplication(
            userId = userId,
            type = V2TIMFriendApplication.V2TIM_FRIEND_ACCEPT_AGREE,
        )
    }

    /**
     * Accepts the application and also adds the applicant back, which makes the relation two-way.
     */
    suspend fun acceptMutualFriendApplication(userId: String) {
        processFriendApplication(
            userId = userId,
            type = V2TIMFriendApplication.V2TIM_FRIEND_ACCEPT_AGREE_AND_ADD,
        )
    }

    suspend fun rejectFriendApplication(userId: String) {
        processFriendApplication(
            userId = userId,
            type = V2TIMFriendApplication.V2TIM_FRIEND_ACCEPT_REJECT,
        )
    }

    /**
     * A blank id fails before any SDK call. From the results, the one whose userID matches
     * ignoring case is preferred, else the first. An empty result list is an error.
     */
    suspend fun fetchFriendInfo(userId: String): V2TIMFriendInfoResult {
        if (userId.isBlank()) {
            throw IllegalArgumentException("缺少好友资料目标用户")
        }
        return withContext(Dispatchers.IO) {
            suspendCoroutine { continuation ->
                V2TIMManager.getFriendshipManager().getFriendsInfo(
                    listOf(userId),
                    object : V2TIMValueCallback<List<V2TIMFriendInfoResult>> {
                        override fun onSuccess(results: List<V2TIMFriendInfoResult>) {
                            val result = results.firstOrNull {
                                it.friendInfo?.userID?.equals(userId, ignoreCase = true) == true
                            } ?: results.firstOrNull()
                            if (result != null) {
                                continuation.resume(result)
                            } else {
                                continuation.resumeWithException(IllegalStateException("未返回好友资料"))
                            }
                        }

                        override fun onError(code: Int, desc: String?) {
                            continuation.resumeWithException(
                                IllegalStateException(desc ?: "获取 IM 好友资料失败：$code"),
                            )
                        }
                    },
                )
            }
        }
    }

    /**
     * A null or blank remark is sent as "", the same as clearing it.
     */
    suspend fun updateFriendRemark(userId: String, remark: String?) {
        if (userId.isBlank()) {
            throw IllegalArgumentException("缺少好友备注目标用户")
        }
        withContext(Dispatchers.IO) {
            suspendCancellableCoroutine<Unit> { continuation ->
                V2TIMManager.getFriendshipManager().setFriendRemark(
                    userId,
                    remark.trimToNull().orEmpty(),
                    object : V2TIMCallback {
                        override fun onSuccess() {
                            if (continuation.isActive) {
                                continuation.resume(Unit)
                            }
                        }

                        override fun onError(code: Int, desc: String?) {
                            if (continuation.isActive) {
                                continuation.resumeWithException(
                                    IllegalStateException(desc ?: "修改好友备注失败：$code"),
                                )
                            }
                        }
                    },
                )
            }
        }
    }

    /**
     * Fields that toFriendCustomInfo turns into an empty map cause no SDK call at all. The call
     * then returns normally.
     */
    suspend fun setFriendCustomFields(
        userId: String,
        customFields: Map<FriendCustomField, String?>,
    ) {
        if (userId.isBlank()) {
            throw IllegalArgumentException("缺少好友自定义字段目标用户")
        }
        val customInfo = customFields.toFriendCustomInfo()
        if (customInfo.isEmpty()) return

        withContext(Dispatchers.IO) {
            suspendCancellableCoroutine<Unit> { continuation ->
                V2TIMManager.getFriendshipManager().setFriendCustomInfo(
                    userId,
                    customInfo.toMutableMap(),
                    SetFriendCustomFieldCallback(continuation),
                )
            }
        }
    }

    private class SetFriendCustomFieldCallback(
        private val continuation: CancellableContinuation<Unit>,
    ) : V2TIMCallback {
        /**
         * This error message carries only the code and ignores the SDK description.
         */
        override fun onError(code: Int, desc: String?) {
            if (continuation.isActive) {
                continuation.resumeWithException(
                    IllegalStateException("设置好友自定义字段失败：$code"),
                )
            }
        }

        override fun onSuccess() {
            if (continuation.isActive) {
                continuation.resume(Unit)
            }
        }
    }

    suspend fun setFriendNickname(
        userId: String,
        nickname: String?,
    ) {
        if (userId.isBlank()) {
            throw IllegalArgumentException("缺少好友资料目标用户")
        }
        withContext(Dispatchers.IO) {
            suspendCancellableCoroutine<Unit> { continuation ->
                V2TIMManager.getFriendshipManager().setFriendNickname(
                    userId,
                    nickname.trimToNull().orEmpty(),
                    SetFriendNicknameCallback(continuation),
                )
            }
        }
    }

    private class SetFriendNicknameCallback(
        private val continuation: CancellableContinuation<Unit>,
    ) : V2TIMCallback {
        override fun onError(code: Int, desc: String?) {
            if (continuation.isActive) {
                continuation.resumeWithException(IllegalStateException(desc ?: "设置好友兜底昵称失败：$code"))
            }
        }

        override fun onSuccess() {
            if (continuation.isActive) {
                continuation.resume(Unit)
            }
        }
    }

    /**
     * Ids are trimmed, blanks dropped and duplicates removed. Example: [" a", "a", " "] becomes
     * [a]. The removal is two-way (BOTH). The call succeeds only if every per-user result code is
     * 0, and the first failure is the one reported.
     */
    suspend fun deleteFriends(userIds: List<String>) {
        val normalizedUserIds = userIds
            .mapNotNull { it.trimToNull() }
            .distinct()
        if (normalizedUserIds.isEmpty()) {
            throw IllegalArgumentException("缺少删除好友目标用户")
        }
        withContext(Dispatchers.IO) {
            suspendCoroutine { continuation ->
                V2TIMManager.getFriendshipManager().deleteFromFriendList(
                    normalizedUserIds,
                    V2TIMFriendInfo.V2TIM_FRIEND_TYPE_BOTH,
                    object : V2TIMValueCallback<List<V2TIMFriendOperationResult>> {
                        override fun onSuccess(results: List<V2TIMFriendOperationResult>) {
                            val failedResult = results.firstOrNull { it.resultCode != 0 }
                            if (failedResult == null) {
                                continuation.resume(Unit)
                            } else {
                                continuation.resumeWithException(
                                    IllegalStateException(
                                        failedResult.resultInfo ?: "删除 IM 好友失败：${failedResult.resultCode}",
                                    ),
                                )
                            }
                        }

                        override fun onError(code: Int, desc: String?) {
                            continuation.resumeWithException(
                                IllegalStateException(desc ?: "删除 IM 好友失败：$code"),
                            )
                        }
                    },
                )
            }
        }
    }

    suspend fun updateConversationAllowType(
        targetUserId: String,
        allowType: Int,
    ): Int {
        if (targetUserId.isBlank()) {
            throw IllegalArgumentException("缺少聊天目标用户")
        }
        // Only ALLOW and NONE pass through. Any other value, 99 for example, becomes BLACK_LIST.
        // The return value is the option actually sent, not the argument.
        val normalizedAllowType = when (allowType) {
            V2TIMFriendInfo.V2TIM_FRIEND_ALLOW_TYPE_ALLOW -> V2TIMFriendInfo.V2TIM_FRIEND_ALLOW_TYPE_ALLOW
            V2TIMFriendInfo.V2TIM_FRIEND_ALLOW_TYPE_NONE -> V2TIMFriendInfo.V2TIM_FRIEND_ALLOW_TYPE_NONE
            else -> V2TIMFriendInfo.V2TIM_FRIEND_ALLOW_TYPE_BLACK_LIST
        }
        return withContext(Dispatchers.IO) {
            suspendCancellableCoroutine { continuation ->
                V2TIMManager.getFriendshipManager().setC2CReceiveMessageOpt(
                    listOf(targetUserId),
                    normalizedAllowType,
                    SetChatSettingCallback(continuation, normalizedAllowType),
                )
            }
        }
    }

    private class SetChatSettingCallback(
        private val continuation: CancellableContinuation<Int>,
        private val normalizedAllowType: Int,
    ) : V2TIMCallback {
        override fun onError(code: Int, desc: String?) {
            if (continuation.isActive) {
                continuation.resumeWithException(IllegalStateException(desc ?: "更新聊天设置失败：$code"))
            }
        }

        override fun onSuccess() {
            if (continuation.isActive) {
                continuation.resume(normalizedAllowType)
            }
        }
    }

    /**
     * Iterating works on a snapshot, so a listener that detaches during dispatch does not disturb
     * the loop. Adding the same listener twice has no effect.
     */
    private val friendshipEventListeners = CopyOnWriteArraySet<FriendshipEventListener>()

    // One IM listener fans every friendship event out to all attached listeners.
    private val friendshipListener = object : V2TIMFriendshipListener() {
        override fun onFriendApplicationListAdded(applicationList: MutableList<V2TIMFriendApplication>?) {
            if (!applicationList.isNullOrEmpty()) {
                notifyFriendshipListeners { it.onApplicationsAdded(applicationList) }
            }
        }

        override fun onFriendApplicationListDeleted(userIDList: MutableList<String>?) {
            if (!userIDList.isNullOrEmpty()) {
                notifyFriendshipListeners { it.onApplicationsDeleted(userIDList) }
            }
        }

        override fun onFriendApplicationListRead() {
            notifyFriendshipListeners { it.onApplicationsRead() }
        }

        override fun onFriendInfoChanged(friendInfoList: MutableList<V2TIMFriendInfo>?) {
            if (!friendInfoList.isNullOrEmpty()) {
                notifyFriendshipListeners { it.onFriendsChanged(friendInfoList) }
            }
        }

        override fun onFriendListAdded(friendInfoList: MutableList<V2TIMFriendInfo>?) {
            if (!friendInfoList.isNullOrEmpty()) {
                notifyFriendshipListeners { it.onFriendsAdded(friendInfoList) }
            }
        }

        override fun onFriendListDeleted(userIDList: MutableList<String>?) {
            if (!userIDList.isNullOrEmpty()) {
                notifyFriendshipListeners { it.onFriendsDeleted(userIDList) }
            }
        }
    }

    fun attachFriendshipListener(listener: FriendshipEventListener) {
        // The SDK listener is registered only when the set goes from empty to non-empty, so the
        // SDK holds it at most once.
        val shouldRegister = friendshipEventListeners.isEmpty()
        friendshipEventListeners.add(listener)
        if (shouldRegister) {
            V2TIMManager.getFriendshipManager().addFriendListener(friendshipListener)
        }
    }

    fun detachFriendshipListener(listener: FriendshipEventListener) {
        friendshipEventListeners.remove(listener)
        // The SDK listener is removed once the last attached listener is gone. Events after that
        // reach no one until a listener attaches again.
        if (friendshipEventListeners.isEmpty()) {
            V2TIMManager.getFriendshipManager().removeFriendListener(friendshipListener)
        }
    }

    private fun notifyFriendshipListeners(action: (FriendshipEventListener) -> Unit) {
        friendshipEventListeners.forEach(action)
    }

    /**
     * A successful callback can still carry a non-zero resultCode, and that case is treated as a
     * failure using resultInfo.
     */
    private suspend fun processFriendApplication(
        userId: String,
        type: Int,
    ) {
        withContext(Dispatchers.IO) {
            suspendCoroutine { continuation ->
                V2TIMManager.getFriendshipManager().acceptFriendApplication(
                    V2TIMFriendApplication(userId),
                    type,
                    object : V2TIMValueCallback<V2TIMFriendOperationResult> {
                        override fun onSuccess(operationResult: V2TIMFriendOperationResult) {
                            if (operationResult.resultCode == 0) {
                                continuation.resume(Unit)
                            } else {
                                continuation.resumeWithException(
                                    IllegalStateException(
                                        operationResult.resultInfo
                                            ?: "处理 IM 好友请求失败：${operationResult.resultCode}",
                                    ),
                                )
                            }
                        }

                        override fun onError(code: Int, desc: String?) {
                            continuation.resumeWithException(
                                IllegalStateException(desc ?: "处理 IM 好友请求失败：$code"),
                            )
                        }
                    },
                )
            }
        }
    }

    /**
     * The fallback for a friend is the stored fallback nickname. So resolveAndStoreFallbackName
     * runs only for non-friends, or for friends with no stored fallback nickname.
     */
    private fun V2TIMFriendInfo.forwardReadFallbackNickname(): String? = readFallbackNickname()

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later refreshes and
     * dispatches still run. Main.immediate runs unread-count updates and callback dispatch on the
     * main thread, without a re-post when the caller is already on it.
     */
    private val friendApplicationScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var friendApplicationCountJob: Job? = null
    private val friendshipListenerRegistered = AtomicBoolean(false)

    /**
     * 好友关系事件回调，由 [sdkFriendshipListener] 转发。
     */
    interface FriendshipEventListener {
        fun onFriendsAdded(friendInfoList: List<V2TIMFriendInfo>) = Unit
        fun onFriendsDeleted(userIDList: List<String>) = Unit
        fun onFriendsChanged(friendInfoList: List<V2TIMFriendInfo>) = Unit
        fun onApplicationsAdded(applicationList: List<V2TIMFriendApplication>) = Unit
        fun onApplicationsDeleted(userIDList: List<String>) = Unit
        fun onApplicationsRead() = Unit
    }

    private val friendshipEventCallbacks = CopyOnWriteArrayList<FriendshipEventListener>()

    private val _friendApplicationUnreadCount = MutableStateFlow(0)
    val friendApplicationUnreadCount: StateFlow<Int> = _friendApplicationUnreadCount.asStateFlow()

    /**
     * 按用户 ID 记录的本地好友关系状态。
     */
    private val _friendshipRelationStates = MutableStateFlow<Map<String, FriendStatus>>(emptyMap())
    val friendshipRelationStates: StateFlow<Map<String, FriendStatus>> = _friendshipRelationStates.asStateFlow()

    /**
     * 腾讯云好友关系事件监听：更新本地关系状态与未读数，并转发给已注册的回调。
     */
    private val sdkFriendshipListener = object : V2TIMFriendshipListener() {
        override fun onFriendApplicationListAdded(applicationList: List<V2TIMFriendApplication>) {
            // The helper is only told about non-empty additions. The count refresh and callbacks
            // always run.
            if (applicationList.isNotEmpty()) {
                GroupApplicationNotifier.emitRedDotEvent()
            }
            refreshFriendApplicationCount()
            dispatchToCallbacks { it.onApplicationsAdded(applicationList) }
        }

        override fun onFriendApplicationListDeleted(userIDList: List<String>) {
            // Only a pending request falls back to NOT_FRIEND. FRIEND and other states are left as
            // they are.
            userIDList.forEach { userId ->
                if (
                    getRelationState(userId) == FriendStatus.REQUEST_PENDING
                ) {
                    updateRelationState(userId, FriendStatus.NOT_FRIEND)
                }
            }
            refreshFriendApplicationCount()
            dispatchToCallbacks { it.onApplicationsDeleted(userIDList) }
        }

        override fun onFriendApplicationListRead() {
            refreshFriendApplicationCount()
            dispatchToCallbacks { it.onApplicationsRead() }
        }

        override fun onFriendListAdded(friendInfoList: List<V2TIMFriendInfo>) {
            friendInfoList.forEach { info ->
                updateRelationState(info.userID ?: "", FriendStatus.FRIEND)
            }
            dispatchToCallbacks { it.onFriendsAdded(friendInfoList) }
        }

        override fun onFriendListDeleted(userIDList: List<String>) {
            removeDeletedFriends(userIDList)
        }

        override fun onFriendInfoChanged(friendInfoList: List<V2TIMFriendInfo>) {
            dispatchToCallbacks { it.onFriendsChanged(friendInfoList) }
        }
    }

    fun registerListener() {
        // The CAS makes repeated calls add the SDK listener only once. The count refresh below
        // runs on every call.
        if (friendshipListenerRegistered.compareAndSet(false, true)) {
            V2TIMManager.getFriendshipManager().addFriendListener(sdkFriendshipListener)
        }
        refreshFriendApplicationCount()
    }

    fun addEventCallback(callback: FriendshipEventListener) {
        if (!friendshipEventCallbacks.contains(callback)) {
            friendshipEventCallbacks.add(callback)
        }
    }

    fun removeEventCallback(callback: FriendshipEventListener) {
        friendshipEventCallbacks.remove(callback)
    }

    /**
     * 逐个通知回调；单个回调抛出的普通异常只记录，不影响其余回调。
     */
    private fun dispatchToCallbacks(dispatch: (FriendshipEventListener) -> Unit) {
        friendshipEventCallbacks.forEach { callback ->
            try {
                dispatch(callback)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                CrashLogger.report(e)
            }
        }
    }

    fun reset() {
        // Cancels any in-flight count refresh and pending deletion dispatches. Clearing the job
        // reference lets the next refresh start immediately.
        friendApplicationScope.coroutineContext.cancelChildren()
        friendApplicationCountJob = null
        _friendApplicationUnreadCount.value = 0
        _friendshipRelationStates.value = emptyMap()
        // Removes the listener only if it was added, and lets a later registerListener() add it
        // again.
        if (friendshipListenerRegistered.compareAndSet(true, false)) {
            V2TIMManager.getFriendshipManager().removeFriendListener(sdkFriendshipListener)
        }
    }

    /**
     * 优先取 IM SDK 当前登录用户，取不到时退到登录结果中的 IM 用户 ID。
     */
    private fun getCurrentUserId(): String =
        V2TIMManager.getInstance().loginUser.trimToNull()
            ?: AuthSessionManager.getLoginResult()?.imLoginUserId()
                .trimToNull()
                .orEmpty()

    fun refreshFriendApplicationCount() {
        // While a fetch is in flight, further requests are dropped rather than queued, so the
        // count reflects that fetch's result.
        if (friendApplicationCountJob?.isActive == true) return
        friendApplicationCountJob = friendApplicationScope.launch {
            runCatching { fetchApplicationList() }
                .onSuccess(::setUnreadCount)
                .onFailure {
                    CrashLogger.error("FriendRepository refresh application count failed", it)
                }
        }
    }

    suspend fun getVisibleFriends(): List<V2TIMFriendInfo> {
        val friends = fetchFriendList()
        val showRbtRobots = RbtUserIdValidator.isRbtEnabled()
        // When a user has no local state, they count as a friend (fallback = true), so only users
        // known to be in another state are hidden. RBT IDs are hidden unless RBT is enabled.
        return friends.filter { info ->
            isFriendOrDefault(
                userId = info.userID ?: "",
                fallback = true
            ) && (
                showRbtRobots || !RbtUserIdValidator.isRbtId(info.userID ?: "")
                )
        }
    }

    suspend fun fetchFriendsInfo(userIdList: List<String>): List<V2TIMFriendInfoResult> = suspendCancellableCoroutine { continuation ->
        val targets = userIdList
            .mapNotNull { it.trimToNull() }
            .distinct()
        // Resumes with an empty list without calling the SDK.
        if (targets.isEmpty()) {
            continuation.resume(emptyList())
            return@suspendCancellableCoroutine
        }

        val callback = object : V2TIMValueCallback<MutableList<V2TIMFriendInfoResult>> {
            override fun onSuccess(data: MutableList<V2TIMFriendInfoResult>?) {
                continuation.resume(data.orEmpty()) {}
            }

            override fun onError(code: Int, desc: String?) {
                continuation.resumeWithException(IllegalStateException(desc ?: "获取好友资料失败($code)"))
            }
        }

        V2TIMManager.getFriendshipManager().getFriendsInfo(targets, callback)
    }

    suspend fun checkFriendship(userIdList: List<String>): List<V2TIMFriendCheckResult> = suspendCancellableCoroutine { continuation ->
        if (userIdList.isEmpty()) {
            continuation.resume(emptyList())
            return@suspendCancellableCoroutine
        }
        val callback = object : V2TIMValueCallback<MutableList<V2TIMFriendCheckResult>> {
            override fun onSuccess(data: MutableList<V2TIMFriendCheckResult>?) {
                continuation.resume(data.orEmpty()) {}
            }

            override fun onError(code: Int, desc: String?) {
                continuation.resumeWithException(IllegalStateException(desc ?: "好友校验失败($code)"))
            }
        }
        // Callers treat only BOTH_WAY as a friend.
        V2TIMManager.getFriendshipManager().checkFriend(userIdList, V2TIMFriendshipManager.V2TIM_FRIEND_TYPE_BOTH, callback)
    }

    suspend fun deleteApplication(application: V2TIMFriendApplication) = suspendCancellableCoroutine<Unit> { continuation ->
        val callback = object : V2TIMCallback {
            override fun onSuccess() {
                continuation.resume(Unit) {}
            }

            override fun onError(code: Int, desc: String?) {
                continuation.resumeWithException(IllegalStateException(desc ?: "删除好友请求失败($code)"))
            }
        }

        V2TIMManager.getFriendshipManager().deleteFriendApplication(application, callback)
    }

    suspend fun getFollowStatus(userId: String): FollowStatusVO = withContext(Dispatchers.IO) {
        val targetUserId = userId.trim()
        if (targetUserId.isBlank()) {
            return@withContext FollowStatusVO()
        }

        // If the friendship check fails, default status is returned and the unread count is not
        // refreshed.
        val friendCheck = runCatching { checkFriendship(listOf(targetUserId)) }.getOrElse {
            CrashLogger.error("FriendRepository get follow status check friendship", it)
            return@withContext FollowStatusVO()
        }.firstOrNull { it.userID == targetUserId }
        val isFriend = when (friendCheck?.resultType) {
            V2TIMFriendCheckResult.V2TIM_FRIEND_RELATION_TYPE_BOTH_WAY -> true
            else -> false
        }

        // Refreshes the unread count as a side effect. A failure here is logged and does not
        // change the result.
        runCatching { fetchApplicationList() }
            .onSuccess(::setUnreadCount)
            .onFailure {
                CrashLogger.error("FriendRepository get follow status application list", it)
            }

        if (isFriend) {
            return@withContext FollowStatusVO(following = true, followedBy = true)
        }

        // Only an application sent out to the target counts; incoming ones are ignored.
        // This is a second fetch, separate from the count refresh above.
        val hasOutgoingRequest = runCatching {
            fetchApplicationList().friendApplicationList.orEmpty().any { application ->
                application.userID == targetUserId &&
                    application.type == V2TIMFriendApplication.V2TIM_FRIEND_APPLICATION_SEND_OUT
            }
        }.getOrElse {
            CrashLogger.error("FriendRepository get follow status outgoing request check", it)
            false
        }
        FollowStatusVO(following = hasOutgoingRequest, followedBy = false)
    }

    suspend fun markApplicationsRead() = suspendCancellableCoroutine<Unit> { continuation ->
        val callback = object : V2TIMCallback {
            override fun onSuccess() {
                continuation.resume(Unit) {}
            }

            override fun onError(code: Int, desc: String?) {
                continuation.resumeWithException(IllegalStateException(desc ?: "请求处理失败($code)"))
            }
        }

        V2TIMManager.getFriendshipManager().setFriendApplicationRead(callback)
    }

    suspend fun acceptApplication(
        application: V2TIMFriendApplication,
        responseType: Int = V2TIMFriendshipManager.V2TIM_FRIEND_ACCEPT_AGREE_AND_ADD
    ): V2TIMFriendOperationResult = suspendCancellableCoroutine { continuation ->
        val callback = object : V2TIMValueCallback<V2TIMFriendOperationResult> {
            override fun onSuccess(data: V2TIMFriendOperationResult) {
                continuation.resume(data) {}
            }

            override fun onError(code: Int, desc: String?) {
                continuation.resumeWithException(IllegalStateException(desc ?: "请求处理失败($code)"))
            }
        }

        V2TIMManager.getFriendshipManager().acceptFriendApplication(application, responseType, callback)
    }

    suspend fun refuseApplication(application: V2TIMFriendApplication): V2TIMFriendOperationResult = suspendCancellableCoroutine { continuation ->
        val callback = object : V2TIMValueCallback<V2TIMFriendOperationResult> {
            override fun onSuccess(data: V2TIMFriendOperationResult) {
                continuation.resume(data) {}
            }

            override fun onError(code: Int, desc: String?) {
                continuation.resumeWithException(IllegalStateException(desc ?: "请求处理失败($code)"))
            }
        }

        V2TIMManager.getFriendshipManager().refuseFriendApplication(application, callback)
    }

    suspend fun setFriendRemark(userId: String, remark: String) = suspendCancellableCoroutine<Unit> { continuation ->
        val friendInfo = V2TIMFriendInfo().apply {
            this.userID = userId
            // The remark is sent trimmed. An all-space remark becomes empty.
            this.friendRemark = normalizeRemark(remark)
        }

        val callback = object : V2TIMCallback {
            override fun onSuccess() {
                continuation.resume(Unit) {}
            }

            override fun onError(code: Int, desc: String?) {
                continuation.resumeWithException(IllegalStateException(desc ?: "请求处理失败($code)"))
            }
        }

        V2TIMManager.getFriendshipManager().setFriendInfo(friendInfo, callback)
    }

    /**
     * 依次取 App 昵称、ShowID、用户 ID 作为兜底名称；拿到 App 资料且有好友资料时写入好友自定义字段。
     */
    private suspend fun resolveAndStoreFallbackName(
        userId: String,
        friendInfo: V2TIMFriendInfo?
    ): String {
        // If loading the app profile fails, the name comes from the user ID alone. It is stored
        // only when the app profile loaded and friend info exists, so an ID-only name is never
        // persisted.
        val appInfo = try {
            UserRepository.getUserInfo(userId)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            CrashLogger.error("Load app profile for fallback display name failed", e)
            null
        }
        val displayName = appInfo?.nickname.trimToNull()
            ?: formatShowIdText(appInfo?.showId?.toString().trimToNull() ?: userId)
        if (appInfo != null && friendInfo != null) {
            try {
                setFallbackNickname(userId, displayName, friendInfo.friendCustomInfo)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                CrashLogger.error("Store friend fallback display name failed", e)
            }
        }
        return displayName
    }

    suspend fun setFriendCustomInfo(userId: String, field: FriendCustomField, value: String) = suspendCancellableCoroutine<Unit> { continuation ->
        val friendInfo = V2TIMFriendInfo().apply {
            this.userID = userId
            // The value is stored as UTF-8 bytes under the field's key.
            this.friendCustomInfo = hashMapOf(field.key to value.toByteArray(Charsets.UTF_8))
        }

        val callback = object : V2TIMCallback {
            override fun onSuccess() {
                continuation.resume(Unit) {}
            }

            override fun onError(code: Int, desc: String?) {
                continuation.resumeWithException(IllegalStateException(desc ?: "请求处理失败($code)"))
            }
        }

        V2TIMManager.getFriendshipManager().setFriendInfo(friendInfo, callback)
    }

    /**
     * 兜底名称未变化时直接返回；否则在原有自定义字段基础上写入。
     */
    private suspend fun setFallbackNickname(
        userId: String,
        fallbackDisplayName: String,
        existingCustomInfo: Map<String, ByteArray>?
    ) = suspendCancellableCoroutine<Unit> { continuation ->
        val customInfo = HashMap(existingCustomInfo ?: emptyMap())
        val storedName = customInfo[FRIEND_FALLBACK_NICKNAME_CUSTOM_KEY]
            ?.let { String(it, Charsets.UTF_8) }
            .trimToNull()
        // The stored value is trimmed before comparing. An equal name skips the SDK call entirely.
        if (storedName == fallbackDisplayName) {
            continuation.resume(Unit)
            return@suspendCancellableCoroutine
        }
        customInfo[FRIEND_FALLBACK_NICKNAME_CUSTOM_KEY] = fallbackDisplayName.toByteArray(Charsets.UTF_8)
        val friendInfo = V2TIMFriendInfo().apply {
            this.userID = userId
            this.friendCustomInfo = customInfo
        }

        val callback = object : V2TIMCallback {
            override fun onSuccess() {
                continuation.resume(Unit) {}
            }

            override fun onError(code: Int, desc: String?) {
                continuation.resumeWithException(IllegalStateException(desc ?: "请求处理失败($code)"))
            }
        }

        V2TIMManager.getFriendshipManager().setFriendInfo(friendInfo, callback)
    }

    suspend fun fetchSelfAllowType(): Int {
        val userId = getCurrentUserId()
        // Fails before any SDK call when neither the SDK nor the login result has a user ID.
        if (userId.isBlank()) {
            throw IllegalStateException("获取登录用户失败")
        }
        val info = fetchUsersInfo(listOf(userId)).firstOrNull()
        // A missing profile or allowType is treated as needing confirmation.
        return normalizeAllowType(info?.allowType ?: V2TIMUserFullInfo.V2TIM_FRIEND_NEED_CONFIRM)
    }

    suspend fun setAllowType(allowType: Int): Int = suspendCancellableCoroutine { continuation ->
        val normalized = normalizeAllowType(allowType)
        val userInfo = V2TIMUserFullInfo().apply {
            this.allowType = normalized
        }

        val callback = object : V2TIMCallback {
            override fun onSuccess() {
                continuation.resume(normalized) {}
            }

            override fun onError(code: Int, desc: String?) {
                continuation.resumeWithException(IllegalStateException(desc ?: "请求处理失败($code)"))
            }
        }

        V2TIMManager.getInstance().setSelfInfo(userInfo, callback)
    }

    /**
     * 只接受 SDK 定义的三种加好友方式，其余按需要验证处理。
     */
    private fun normalizeAllowType(allowType: Int): Int = when (allowType) {
        V2TIMUserFullInfo.V2TIM_FRIEND_ALLOW_ANY,
        V2TIMUserFullInfo.V2TIM_FRIEND_NEED_CONFIRM,
        V2TIMUserFullInfo.V2TIM_FRIEND_DENY_ANY -> allowType
        else -> V2TIMUserFullInfo.V2TIM_FRIEND_NEED_CONFIRM
    }

    suspend fun fetchUsersInfo(userIdList: List<String>): List<V2TIMUserFullInfo> = suspendCancellableCoroutine { continuation ->
        if (userIdList.isEmpty()) {
            continuation.resume(emptyList())
            return@suspendCancellableCoroutine
        }

        val callback = object : V2TIMValueCallback<MutableList<V2TIMUserFullInfo>> {
            override fun onSuccess(data: MutableList<V2TIMUserFullInfo>?) {
                continuation.resume(data.orEmpty()) {}
            }

            override fun onError(code: Int, desc: String?) {
                continuation.resumeWithException(IllegalStateException(desc ?: "获取用户资料失败($code)"))
            }
        }

        V2TIMManager.getInstance().getUsersInfo(userIdList, callback)
    }

    private suspend fun buildUserProfiles(
        userIds: List<String>,
        friendInfoMap: Map<String, V2TIMFriendInfo>,
        imUserInfoMap: Map<String, V2TIMUserFullInfo> = emptyMap(),
        imDisplayNameHints: Map<String, String> = emptyMap(),
        avatarUrlHints: Map<String, String> = emptyMap()
    ): Map<String, ImFriendDisplayProfile> = withContext(Dispatchers.IO) {
        userIds
            .mapNotNull { userId ->
                val targetUserId = userId.trim()
                if (targetUserId.isBlank()) return@mapNotNull null

                val friendInfo = friendInfoMap[targetUserId]
                val imUserInfo = imUserInfoMap[targetUserId]

                // Names equal to the user ID are dropped, so a bare ID never counts as a real
                // name. For example, remark " u1 " for user "u1" becomes null.
                val friendRemark = friendInfo?.friendRemark.nullIfSelf(targetUserId)
                // The friend profile nickname wins over the IM profile nickname. The display-name
                // hint only feeds nickName, not imName.
                val imName = friendInfo?.userProfile?.nickName.nullIfSelf(targetUserId)
                    ?: imUserInfo?.nickName.nullIfSelf(targetUserId)
                val nickName = listOf(
                    friendInfo?.userProfile?.nickName,
                    imUserInfo?.nickName,
                    imDisplayNameHints[targetUserId]
                )
                    .mapNotNull { it.nullIfSelf(targetUserId) }
                    .distinct()
                    .firstOrNull()
                // Uses the profile's own user ID when present, otherwise the requested ID.
                val showId = friendInfo?.userProfile?.userID.trimToNull() ?: targetUserId
                // A stored fallback is always used when present. Otherwise the app profile is
                // loaded only when no remark or name exists. This suspends once per such user, in
                // order.
                val fallbackDisplayName = friendInfo?.readFallbackNickname()
                    ?: if (friendRemark == null && imName == null && nickName == null) {
                        resolveAndStoreFallbackName(targetUserId, friendInfo)
                    } else {
                        null
                    }
                // Avatar order is friend profile, then IM profile, then the caller's hint.
                targetUserId to ImFriendDisplayProfile(
                    userId = targetUserId,
                    displayName = friendRemark ?: imName ?: nickName ?: fallbackDisplayName ?: showId,
                    avatarUrl = friendInfo?.userProfile?.faceUrl.trimToNull()
                        ?: imUserInfo?.faceUrl.trimToNull()
                        ?: avatarUrlHints[targetUserId].trimToNull().orEmpty(),
                    friendRemark = friendRemark.orEmpty(),
                    defaultDisplayName = imName ?: nickName ?: fallbackDisplayName ?: showId,
                    friendCustomFields = friendInfo?.let { info ->
                        FriendCustomField.entries.associateWith { field -> field.valueFrom(info.friendCustomInfo) }
                    },
                )
            }
            .toMap()
    }

    suspend fun loadDisplayProfiles(
        userIds: List<String>,
        imDisplayNameHints: Map<String, String> = emptyMap(),
        avatarUrlHints: Map<String, String> = emptyMap()
    ): Map<String, ImFriendDisplayProfile> {
        val targets = userIds
            .mapNotNull { it.trimToNull() }
            .distinct()
        if (targets.isEmpty()) return emptyMap()

        // Each source degrades to empty on failure, so profiles are still built from hints and
        // fallbacks.
        val friendInfoResults = try {
            fetchFriendsInfo(targets)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            CrashLogger.error("Load friend remarks for display names failed", e)
            emptyList()
        }
        val friendMapResult = friendInfoResults
            .mapNotNull { result ->
                val info = result.friendInfo ?: return@mapNotNull null
                // Results are keyed by trimmed user ID to match the trimmed targets.
                info.userID.trimToNull()?.let { userId -> userId to info }
            }
            .toMap()

        val imUserInfos = try {
            fetchUsersInfo(targets)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            CrashLogger.error("Load IM profiles for display names failed", e)
            emptyList()
        }
        val imUserMapResult = imUserInfos
            .mapNotNull { info ->
                info.userID.trimToNull()?.let { userId -> userId to info }
            }
            .toMap()

        return buildUserProfiles(
            userIds = targets,
            friendInfoMap = friendMapResult,
            imUserInfoMap = imUserMapResult,
            imDisplayNameHints = imDisplayNameHints,
            avatarUrlHints = avatarUrlHints
        )
    }

    /** Display profiles by user id (the chat header's peer). */
    suspend fun fetchProfiles(userIds: List<String>): Map<String, ImFriendDisplayProfile> = loadDisplayProfiles(userIds)

    /** Whether the user is a friend; forceRefresh asks the IM SDK, else the recorded state answers. */
    suspend fun isFriend(userId: String, forceRefresh: Boolean): Boolean =
        if (forceRefresh) checkIsFriend(userId) else isFriendOrDefault(userId, false)

    suspend fun mapFriendProfiles(friendInfos: List<V2TIMFriendInfo>): Map<String, ImFriendDisplayProfile> {
        // If a user ID appears twice, toMap keeps the last info.
        val friendMap = friendInfos
            .mapNotNull { info -> info.userID.trimToNull()?.let { userId -> userId to info } }
            .toMap()
        return buildUserProfiles(
            userIds = friendMap.keys.toList(),
            friendInfoMap = friendMap
        )
    }

    /**
     * The lookup key is trimmed, matching how updateRelationState stores keys.
     */
    fun getRelationState(userId: String): FriendStatus? = _friendshipRelationStates.value[userId.trim()]

    /**
     * No recorded state gives the fallback. Any recorded state other than FRIEND gives false.
     */
    fun isFriendOrDefault(userId: String, fallback: Boolean): Boolean =
        getRelationState(userId)?.let { it == FriendStatus.FRIEND } ?: fallback

    /**
     * The addFriend result code that marks the target as REQUEST_PENDING.
     */
    internal const val FRIEND_CONFIRM_REQUIRED_RESULT_CODE = 30539
    const val FRIEND_FALLBACK_NICKNAME_CUSTOM_KEY = "Tag_SNS_Custom_show_fallback_nickname"

    private fun String?.nullIfSelf(userId: String): String? = trimToNull()?.takeIf { it != userId }

    /** Only the fields with a value are written, as UTF-8 bytes under their keys. */
    private fun Map<FriendCustomField, String?>.toFriendCustomInfo(): HashMap<String, ByteArray> =
        HashMap(entries.mapNotNull { (field, value) -> value?.let { field.key to it.toByteArray(Charsets.UTF_8) } }.toMap())

    /** A failure the SDK reported (not a cancellation or a local fault): the read mark is simply not applied. */
    private fun isFriendApplicationMetaStale(e: Exception): Boolean = e is IllegalStateException

    private fun V2TIMFriendInfo.readFallbackNickname(): String? =
        friendCustomInfo?.get(FRIEND_FALLBACK_NICKNAME_CUSTOM_KEY)
            ?.let { String(it, Charsets.UTF_8) }
            .trimToNull()

    fun setUnreadCount(result: V2TIMFriendApplicationResult) {
        // Negative SDK counts are clamped to 0.
        _friendApplicationUnreadCount.value = result.unreadCount.coerceAtLeast(0)
    }

    private fun removeDeletedFriends(userIds: List<String>) {
        val targetIds = userIds.map { it.trim() }.filter { it.isNotBlank() }.distinct()
        if (targetIds.isEmpty()) return

        // This must be computed before the loop below overwrites the states. IDs already
        // NOT_FRIEND are left out of the message notification, while IDs with no recorded state
        // are kept (null != NOT_FRIEND).
        val existingFriendIdsBeforeDelete = targetIds.filter { getRelationState(it) != FriendStatus.NOT_FRIEND }
        targetIds.forEach { userId ->
            updateRelationState(userId, FriendStatus.NOT_FRIEND)
        }
        MessageRepository.onFriendsRemoved(existingFriendIdsBeforeDelete)
        // Callbacks run later on the main-thread scope, while MessageRepository is told
        // synchronously. A reset() before this coroutine starts cancels it, and then
        // onFriendsDeleted is never delivered.
        friendApplicationScope.launch {
            dispatchToCallbacks { it.onFriendsDeleted(targetIds) }
        }
    }

    /**
     * 以本地关系状态为准；无记录时以 SDK 双向好友校验结果为准。
     */
    suspend fun checkIsFriend(userId: String): Boolean {
        val targetUserId = userId.trim()
        if (targetUserId.isBlank()) return false

        val result = checkFriendship(listOf(targetUserId)).firstOrNull { it.userID == targetUserId }
        // The SDK is always queried, but a recorded local state overrides its answer. Errors from
        // checkFriendship propagate to the caller.
        val isFriend = result != null && result.resultType == V2TIMFriendCheckResult.V2TIM_FRIEND_RELATION_TYPE_BOTH_WAY
        return isFriendOrDefault(targetUserId, isFriend)
    }

    internal fun updateRelationState(userId: String, state: FriendStatus) {
        val targetUserId = userId.trim()
        if (targetUserId.isBlank()) return
        _friendshipRelationStates.update { states ->
            if (states[targetUserId] == state) {
                states
            } else {
                states + (targetUserId to state)
            }
        }
    }

    fun normalizeRemark(remark: String): String = remark.trim()

    suspend fun addFriend(userId: String, wording: String = "请求添加你为好友"): V2TIMFriendOperationResult = suspendCancellableCoroutine { continuation ->
        val application = V2TIMFriendAddApplication(userId).apply {
            // Requests a two-way friendship, matching the BOTH check used in checkFriendship.
            setAddType(V2TIMFriendshipManager.V2TIM_FRIEND_TYPE_BOTH)
            setAddWording(wording)
        }
        val callback = object : V2TIMValueCallback<V2TIMFriendOperationResult> {
            override fun onSuccess(data: V2TIMFriendOperationResult) {
                // Only this result code records REQUEST_PENDING. Other successful results leave
                // the local state untouched.
                if (data.resultCode == FRIEND_CONFIRM_REQUIRED_RESULT_CODE) {
                    updateRelationState(userId, FriendStatus.REQUEST_PENDING)
                }
                continuation.resume(data) {}
            }

            override fun onError(code: Int, desc: String?) {
                continuation.resumeWithException(IllegalStateException(desc ?: "请求处理失败($code)"))
            }
        }
        V2TIMManager.getFriendshipManager().addFriend(application, callback)
    }

    /** The friend record of [userId] in the friend list, or null when the user is not a friend. */
    suspend fun getFriendIfExists(userId: String): V2TIMFriendInfo? =
        fetchFriendList().firstOrNull { it.userID == userId }

    /** Saves the remark and returns the name the conversation shows now: the remark, or the user's own name when it is blank. */
    suspend fun saveFriendRemark(conversationType: ConversationType, targetId: String, remark: String): String {
        setFriendRemark(targetId, remark)
        val nickname = fetchUsersInfo(listOf(targetId)).firstOrNull()?.nickName.orEmpty()
        return normalizeRemark(remark).ifBlank { nickname.ifBlank { targetId } }
    }

    /** Blocks or unblocks the user on the server. */
    suspend fun updateFriendshipBlack(userId: String, black: Boolean) {
        val targetUserId = userId.toLongOrNull() ?: throw IllegalArgumentException("用户信息异常")
        if (black) BlockRepository.blockUser(targetUserId) else BlockRepository.unblockUser(targetUserId)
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
                FriendRepository.FRIEND_CONFIRM_REQUIRED_RESULT_CODE -> FriendStatus.REQUEST_PENDING
                else -> FriendStatus.FRIEND
            }
        FriendRepository.updateRelationState(userId, relationState)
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


/**
 * Wraps the IM friendship manager. Every SDK call runs on Dispatchers.IO, and each SDK error
 * becomes an IllegalStateException carrying the SDK description, or a message with the code.
 */

/** The friend's company, position and phone, as stored in its custom info. */
fun V2TIMFriendInfo.getFriendCustomFields(): Map<FriendCustomField, String> =
    FriendCustomField.entries.associateWith { it.valueFrom(friendCustomInfo) }
