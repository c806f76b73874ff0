package com.dx.show.app.data.repository

import com.dx.show.app.core.util.RbtUserIdValidator
import com.dx.show.app.core.util.formatShowIdText
import com.dx.show.app.core.util.trimToNull
import com.dx.show.app.data.model.entities.FollowStatusVO
import com.dx.show.app.data.model.entities.imLoginUserId
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMFriendAddApplication
import com.tencent.imsdk.v2.V2TIMFriendApplication
import com.tencent.imsdk.v2.V2TIMFriendApplicationResult
import com.tencent.imsdk.v2.V2TIMFriendCheckResult
import com.tencent.imsdk.v2.V2TIMFriendInfo
import com.tencent.imsdk.v2.V2TIMFriendInfoResult
import com.tencent.imsdk.v2.V2TIMFriendOperationResult
import com.tencent.imsdk.v2.V2TIMFriendshipListener
import com.tencent.imsdk.v2.V2TIMFriendshipManager
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.imsdk.v2.V2TIMValueCallback
import app.model.FriendCustomField
import java.util.concurrent.CancellationException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import app.logging.CrashLogger

object FriendRepository {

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
                CommentListHelper.onFriendApplicationsAdded()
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

    private suspend fun fetchFriendList(): List<V2TIMFriendInfo> = suspendCancellableCoroutine { continuation ->
        val callback = object : V2TIMValueCallback<MutableList<V2TIMFriendInfo>> {
            override fun onSuccess(data: MutableList<V2TIMFriendInfo>?) {
                // The empty handler means there is nothing to release if the caller was cancelled
                // before the result arrived.
                continuation.resume(data.orEmpty()) {}
            }

            override fun onError(code: Int, desc: String?) {
                // When the SDK gives no description, the message falls back to text that includes
                // the error code.
                continuation.resumeWithException(IllegalStateException(desc ?: "好友列表加载失败($code)"))
            }
        }

        V2TIMManager.getFriendshipManager().getFriendList(callback)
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
            return@withContext FollowStatusVO(isMyFollow = true, isFollowMe = true)
        }

        // Any application in the list whose userID matches the target counts, whatever its type.
        // This is a second fetch, separate from the count refresh above.
        val hasOutgoingRequest = runCatching {
            fetchApplicationList().applicationList.orEmpty().any { application ->
                application.userID == targetUserId
            }
        }.getOrElse {
            CrashLogger.error("FriendRepository get follow status outgoing request check", it)
            false
        }
        FollowStatusVO(isMyFollow = hasOutgoingRequest, isFollowMe = false)
    }

    suspend fun fetchApplicationList(): V2TIMFriendApplicationResult = suspendCancellableCoroutine { continuation ->
        val callback = object : V2TIMValueCallback<V2TIMFriendApplicationResult> {
            override fun onSuccess(data: V2TIMFriendApplicationResult) {
                continuation.resume(data) {}
            }

            override fun onError(code: Int, desc: String?) {
                continuation.resumeWithException(IllegalStateException(desc ?: "好友申请加载失败($code)"))
            }
        }

        V2TIMManager.getFriendshipManager().getFriendApplicationList(callback)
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
                    remark = friendRemark,
                    imName = imName,
                    nickName = nickName,
                    fallbackNickname = fallbackDisplayName,
                    showId = showId,
                    userId = targetUserId,
                    avatarUrl = friendInfo?.userProfile?.faceUrl.trimToNull()
                        ?: imUserInfo?.faceUrl.trimToNull()
                        ?: avatarUrlHints[targetUserId].trimToNull()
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
    private const val FRIEND_CONFIRM_REQUIRED_RESULT_CODE = 30539
    const val FRIEND_FALLBACK_NICKNAME_CUSTOM_KEY = "Tag_SNS_Custom_show_fallback_nickname"

    private fun String?.nullIfSelf(userId: String): String? = trimToNull()?.takeIf { it != userId }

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

    private fun updateRelationState(userId: String, state: FriendStatus) {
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

    suspend fun addFriend2(userId: String, wording: String = "请求添加你为好友"): V2TIMFriendOperationResult = suspendCancellableCoroutine { continuation ->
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
}
