package com.dx.show.app.data.repository

import com.dx.show.app.core.util.trimToNull
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMFriendApplication
import com.tencent.imsdk.v2.V2TIMFriendApplicationResult
import com.tencent.imsdk.v2.V2TIMFriendInfo
import com.tencent.imsdk.v2.V2TIMFriendInfoResult
import com.tencent.imsdk.v2.V2TIMFriendOperationResult
import com.tencent.imsdk.v2.V2TIMFriendshipListener
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.imsdk.v2.V2TIMValueCallback
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import app.model.FriendCustomField

/**
 * Display data for one user. resolvedName is the remark, else the nickname, else fallbackName.
 * avatarUrl is "" rather than null when no source has one. customFields is null when the user has
 * no friend entry.
 */
data class ImFriendDisplayProfile(
    val userId: String,
    val resolvedName: String?,
    val avatarUrl: String,
    val friendRemark: String,
    val fallbackName: String?,
    val customFields: Map<FriendCustomField, String?>?,
)

/**
 * Wraps the IM friendship manager. Every SDK call runs on Dispatchers.IO, and each SDK error
 * becomes an IllegalStateException carrying the SDK description, or a message with the code.
 */
object FriendRepository {

    /**
     * Events are forwarded only when their list is non-empty. onApplicationsRead has no list, so
     * it is always forwarded.
     */
    interface FriendshipEventListener {
        fun onApplicationsAdded(applications: List<V2TIMFriendApplication>)
        fun onFriendsAdded(friends: List<V2TIMFriendInfo>)
        fun onFriendsChanged(friends: List<V2TIMFriendInfo>)
        fun onApplicationsRead()
        fun onApplicationsDeleted(userIds: List<String>)
        fun onFriendsDeleted(userIds: List<String>)
    }

    /**
     * Keeps only C2C targets and drops blank ids and the current user, keeping first-seen order. A
     * blank currentUserId excludes nobody. Example: targets [a, me, a, b] with self "me" give [a,
     * b].
     */
    fun buildConversationUserIds(currentUserId: String?, conversations: List<Conversation>): List<String> {
        val selfUserId = currentUserId?.takeIf { it.isNotBlank() }
        return conversations
            .asSequence()
            .filter { it.conversationType == V2TIMConversation.V2TIM_C2C }
            .map(Conversation::targetId)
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
            val resolvedNickName = userProfile?.nickName.forwardNullIfSelf(userId)
                ?: imUserInfoMap[userId]?.nickName.forwardNullIfSelf(userId)
                ?: imDisplayNameHints[userId].forwardNullIfSelf(userId)
            // Nickname first, then the stored fallback nickname, finally resolve (and store) a new one.
            val fallbackName = resolvedNickName
                ?: friendInfo?.forwardReadFallbackNickname()
                ?: forwardResolveAndStoreFallbackName(userId, friendInfo)

            // A remark set by the current user outranks any nickname.
            profiles[userId] = ImFriendDisplayProfile(
                userId = userId,
                resolvedName = resolvedRemark ?: resolvedNickName ?: fallbackName,
                avatarUrl = userProfile?.faceUrl.trimToNull()
                    ?: imUserInfoMap[userId]?.faceUrl.trimToNull()
                    ?: avatarUrlHints[userId].trimToNull().orEmpty(),
                friendRemark = resolvedRemark.orEmpty(),
                fallbackName = fallbackName,
                customFields = friendInfo?.let { info ->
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
            mutableFriendApplicationUnreadCount.value = 0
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
     * The fallback for a friend is the trimmed userID. So forwardResolveAndStoreFallbackName runs
     * only for non-friends, or for friends whose userID is blank.
     */
    private fun V2TIMFriendInfo.forwardReadFallbackNickname(): String? = userID.trimToNull()
}
