/*
 * Holds the profile screen state for one selected user and fills it from several repositories.
 * selectUser is the entry point: it resets the state and jobs, then starts a friendship check, the
 * profile and statistics fetch, and the follow status fetch. The short video and social lists are
 * paged separately through refresh and loadMore calls that carry a cursor time and id. Every
 * result is copied into one UserProfileUiState exposed as a StateFlow, and one-off toasts and
 * follow failures go out on a SharedFlow. Collectors started in init patch the lists and the
 * friend flag in place. Stale replies are dropped by comparing the requested user id against
 * profileUserId and against a requestId counter that resetJobs and toggleFollow advance.
 */
package com.dx.show.app.viewmodel

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.viewModelScope
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.model.entities.FollowStatusVO
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.data.repository.ContentEventBus
import com.dx.show.app.data.repository.ContentRepository
import com.dx.show.app.data.repository.ContentState
import com.dx.show.app.data.repository.FriendRepository
import com.dx.show.app.data.repository.FriendStatus
import com.dx.show.app.core.util.toMomentFeedPage
import com.dx.show.app.core.util.toRemovableVideoPage
import com.dx.show.app.data.repository.MineStatistics
import com.dx.show.app.data.repository.MineUserRepository
import com.dx.show.app.data.repository.UploadEventHub
import com.dx.show.app.data.repository.UserProfileDetail
import com.dx.show.app.data.repository.UserBehaviorRepository
import com.dx.show.app.model.MomentFeedItem
import com.dx.show.core.base.vm.BaseViewModel
import app.model.PostItem
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import app.logging.CrashLogger

/**
 * All work runs in viewModelScope, so every job and collector ends when the view model is cleared.
 */
@StabilityInferred(parameters = 0)
class UserProfileViewModel : BaseViewModel() {

    /**
     * Immutable snapshot of the screen. Each loader writes it with copy(), so a field it does not
     * name keeps its current value. Every section has its own loading, loaded, error and cursor
     * fields so the sections can load independently.
     */
    data class UserProfileUiState(
        val profile: UserProfileDetail? = null,
        val statistics: MineStatistics? = null,
        val followStatus: FollowStatusVO? = null,
        val isFriend: Boolean = false,
        val hasResolvedFriendship: Boolean = false,
        val shortVideoItems: List<PostItem> = emptyList(),
        val socialItems: List<MomentFeedItem> = emptyList(),
        val isLoading: Boolean = false,
        val isStatisticsLoading: Boolean = false,
        val isFollowStatusLoading: Boolean = false,
        val isShortVideoLoading: Boolean = false,
        val isSocialLoading: Boolean = false,
        val isShortVideoLoadingMore: Boolean = false,
        val isSocialLoadingMore: Boolean = false,
        val hasLoadedProfile: Boolean = false,
        val hasLoadedFollowStatus: Boolean = false,
        val hasLoadedShortVideo: Boolean = false,
        val hasLoadedSocial: Boolean = false,
        val hasMoreShortVideo: Boolean = true,
        val hasMoreSocial: Boolean = true,
        val shortVideoNextCursorTime: String? = null,
        val shortVideoNextCursorId: Long? = null,
        val socialNextCursorTime: String? = null,
        val socialNextCursorId: Long? = null,
        val lastShortVideoRefreshTime: Long = 0L,
        val lastSocialRefreshTime: Long = 0L,
        val shortVideoErrorMessage: String? = null,
        val socialErrorMessage: String? = null,
        val errorMessage: String? = null
    ) {
        /**
         * Needs the profile, follow status and short videos to be loaded with none of the four
         * listed loading flags set; social posts and friendship are not checked. For example, if
         * the profile and follow status are loaded but no short video refresh was ever requested,
         * this stays false.
         */
        val isReady: Boolean
            get() = hasLoadedProfile && hasLoadedFollowStatus && hasLoadedShortVideo &&
                !isLoading && !isStatisticsLoading && !isFollowStatusLoading && !isShortVideoLoading
    }

    /**
     * One-off signals for the UI, as opposed to the persistent state in uiState.
     */
    sealed interface UiEvent {
        data class Toast(
            val message: String,
            val type: ToastType = ToastType.Confirmation
        ) : UiEvent

        /**
         * Every emission in this class passes !nextFollowed as rollbackFollowed, which is the
         * followed value from before the optimistic change.
         */
        data class FollowFailed(
            val message: String,
            val rollbackFollowed: Boolean
        ) : UiEvent
    }

    private val _uiState = MutableStateFlow(UserProfileUiState())
    val uiState: StateFlow<UserProfileUiState> = _uiState.asStateFlow()

    /**
     * There is no replay, so events emitted while nothing collects are lost. The extra buffer of 4
     * lets emit return without suspending while a slow collector catches up.
     */
    private val _events = MutableSharedFlow<UiEvent>(extraBufferCapacity = 4)
    val events: SharedFlow<UiEvent> = _events.asSharedFlow()

    /**
     * The job handles are kept so that resetJobs and toggleFollow can cancel work in flight.
     */
    private var profileJob: Job? = null
    private var shortVideoJob: Job? = null
    private var socialJob: Job? = null
    private var followJob: Job? = null
    /**
     * Kept as a Deferred so that refreshFriendshipStatus can await the same check instead of
     * starting another.
     */
    private var friendshipJob: Deferred<Boolean>? = null


    /**
     * Generation counter that resetJobs and toggleFollow increment. loadFollowStatus and
     * toggleFollow capture it when they start and ignore their reply if it has changed in the
     * meantime.
     */
    private var requestId = 0

    /**
     * The user whose data the screen shows. It is empty until the first selectUser, and loaders
     * compare against it before writing their results.
     */
    private var profileUserId: String = ""
    /**
     * The user whose profile fetch was last started. selectUser clears it so that the next
     * loadProfile fetches again.
     */
    private var loadedProfileUserId: String = ""
    /**
     * These record which user the short video and social lists were last requested for. A
     * non-forced refresh checks them so it does not reload the same user.
     */
    private var shortVideoUserId: String = ""
    private var socialUserId: String = ""
    /**
     * These hold the user of the follow status fetch and of the friendship check in flight.
     * resetJobs empties both, so the next call starts fresh.
     */
    private var followUserId: String = ""
    private var friendshipUserId: String = ""

    // 本地已浏览过的用户ID缓存，用于去重上报
    private val viewedUserIds: MutableSet<String> = mutableSetOf()

    /**
     * Starts three collectors that live as long as viewModelScope.
     */
    init {
        observeSessionChanges()
        observeUserEvents()
        // 监听好友关系变更
        viewModelScope.launch {
            // Only the entry keyed by the current profileUserId is applied; relation changes for
            // other users are ignored.
            FriendRepository.friendshipRelationStates.collect { states ->
                states[profileUserId]?.let { status ->
                    _uiState.value = _uiState.value.copy(
                        isFriend = status == FriendStatus.FRIEND,
                        hasResolvedFriendship = true
                    )
                }
            }
        }
    }

    /**
     * Sends moment and short video events to their handlers; every other ContentState kind is
     * ignored.
     */
    private fun observeUserEvents() {
        viewModelScope.launch {
            ContentEventBus.events.collect { contentState ->
                if (contentState is ContentState.Moment) {
                    handleSocialEvent(contentState)
                    return@collect
                }
                if (contentState is ContentState.ShortVideo) {
                    handleShortVideoEvent(contentState)
                    return@collect
                }
            }
        }
    }

    /**
     * Each UploadEventHub value is turned into a string and removes the short video items whose id
     * equals it.
     */
    private fun observeSessionChanges() {
        viewModelScope.launch {
            UploadEventHub.events.collect { userId ->
                removeShortVideoItemsByUser(userId.toString())
            }
        }
    }

    /**
     * contentId is matched against PostItem.id. A removal takes priority; otherwise liked and
     * favorited are each applied when they are non-null. Example: an item with isLiked=false and
     * likedCount=5 receives liked=true and becomes true/6. If the same event repeats, the flag
     * already matches, so the count stays 6 and duplicates are not counted twice.
     */
    private suspend fun handleShortVideoEvent(event: ContentState.ShortVideo) {
        val eventUserId = event.contentId
        if (event.removed) {
            removeShortVideoItemsByUser(eventUserId)
            return
        }
        event.liked?.let { liked ->
            updateShortVideoItem(eventUserId) { item ->
                val nextLikeCount = when {
                    liked == item.isLiked -> item.likedCount
                    liked && !item.isLiked -> item.likedCount + 1
                    !liked && item.isLiked -> item.likedCount - 1
                    else -> item.likedCount
                }
                // The count is clamped at 0: unliking an item that shows isLiked=true with
                // likedCount=0 gives -1, which is stored as 0.
                item.copy(
                    isLiked = liked, likedCount = nextLikeCount.coerceAtLeast(0)
                )
            }
        }
        event.favorited?.let { favorited ->
            updateShortVideoItem(eventUserId) { item ->
                val nextFavoriteCount = when {
                    favorited == item.isCollected -> item.collectedCount
                    favorited && !item.isCollected -> item.collectedCount + 1
                    !favorited && item.isCollected -> item.collectedCount - 1
                    else -> item.collectedCount
                }
                item.copy(
                    isCollected = favorited, collectedCount = nextFavoriteCount.coerceAtLeast(0)
                )
            }
        }
    }

    /**
     * Same rules as the short video handler, but contentId is matched against
     * MomentFeedItem.postId and the fields are likeCount, isFavorite and favoriteCount.
     */
    private suspend fun handleSocialEvent(event: ContentState.Moment) {
        val eventUserId = event.contentId
        if (event.removed) {
            removeSocialItemsByUser(eventUserId)
            return
        }

        event.liked?.let { liked ->
            updateSocialItem(eventUserId) { item ->
                val nextLikeCount = when ((liked == item.isLiked)) {
                    true -> item.likeCount
                    false -> {
                        if (liked && !item.isLiked) {
                            item.likeCount + 1
                        } else if (!liked && item.isLiked) {
                            item.likeCount - 1
                        } else {
                            item.likeCount
                        }
                    }
                }

                item.copy(
                    isLiked = liked, likeCount = nextLikeCount.coerceAtLeast(0)
                )
            }
        }
        event.favorited?.let { favorited ->
            updateSocialItem(eventUserId) { item ->
                val nextFavoriteCount = if (favorited == item.isFavorite) {
                    item.favoriteCount
                } else if (favorited && !item.isFavorite) {
                    item.favoriteCount + 1
                } else if (!favorited && item.isFavorite) {
                    item.favoriteCount - 1
                } else {
                    item.favoriteCount
                }
                item.copy(
                    isFavorite = favorited, favoriteCount = nextFavoriteCount.coerceAtLeast(0)
                )
            }
        }
    }

    /**
     * Sets followStatus only when matchesTargetUser accepts it for this id. The profile is passed
     * through the applyFollowStatus(profile, status) overload only if its userId equals userId;
     * otherwise the profile is kept as it is.
     */
    fun applyFollowStatus(userId: String, followStatus: FollowStatusVO) {
        if (!matchesTargetUser(followStatus, userId)) return
        val currentState = _uiState.value
        val updatedProfile = currentState.profile
            ?.takeIf { it.userId == userId }
            ?.let { applyFollowStatus(it, followStatus) }
            ?: currentState.profile
        _uiState.value = currentState.copy(
            profile = updatedProfile, followStatus = followStatus
        )
    }

    /**
     * The id is trimmed, and a blank id is ignored. A reset happens for a different user, or for
     * the same user when nothing is loading and the profile was never loaded, for example after
     * clearErrors stopped a first load. Selecting "42" again while "42" is still loading does not
     * reset; it only rechecks friendship and possibly the follow status.
     */
    fun selectUser(userId: String) {
        val normalizedUserId = userId.trim()
        if (normalizedUserId.isBlank()) return
        val currentState = _uiState.value
        val isSameUser = profileUserId == normalizedUserId
        val shouldReset = !isSameUser || (!currentState.isLoading && !currentState.hasLoadedProfile)
        if (shouldReset) {
            profileUserId = normalizedUserId
            resetJobs()
            loadedProfileUserId = ""
            shortVideoUserId = ""
            socialUserId = ""
            // Replaces the whole state with defaults, so the lists, cursors and flags are dropped
            // and the caller must refresh the lists again. isStatisticsLoading is false here, so
            // loadProfile's guard lets it run.
            _uiState.value = UserProfileUiState(isLoading = true)
            // resetJobs has just emptied friendshipUserId, so this always starts a new friendship
            // check.
            checkFriendship(normalizedUserId)
            loadProfile(normalizedUserId)
            loadFollowStatus(normalizedUserId)
            return
        }
        // This call returns at once while a check for this user is live or has finished without
        // being cancelled.
        checkFriendship(normalizedUserId)
        // Skips the reload only while a load is in progress and the follow status is already
        // loaded.
        if (!currentState.isLoading || !currentState.hasLoadedFollowStatus) {
            loadFollowStatus(normalizedUserId)
        }
    }

    /**
     * Cancels every job and advances requestId, then drops all seven loading flags so the UI stops
     * waiting. The error message fields are left unchanged. If no flag is set, the state is not
     * touched.
     */
    fun clearErrors() {
        resetJobs()
        val currentState = _uiState.value
        if (!currentState.isLoading &&
            !currentState.isStatisticsLoading &&
            !currentState.isFollowStatusLoading &&
            !currentState.isShortVideoLoading &&
            !currentState.isShortVideoLoadingMore &&
            !currentState.isSocialLoading &&
            !currentState.isSocialLoadingMore
        ) return
        _uiState.value = currentState.copy(
            isLoading = false,
            isStatisticsLoading = false,
            isFollowStatusLoading = false,
            isShortVideoLoading = false,
            isSocialLoading = false,
            isShortVideoLoadingMore = false,
            isSocialLoadingMore = false
        )
    }

    /**
     * Cancelling alone does not stop a coroutine before its next suspension point. Incrementing
     * requestId is what makes the follow status reply count as stale.
     */
    private fun resetJobs() {
        profileJob?.cancel()
        shortVideoJob?.cancel()
        socialJob?.cancel()
        followJob?.cancel()
        friendshipJob?.cancel()
        requestId++
        profileJob = null
        shortVideoJob = null
        socialJob = null
        followJob = null
        friendshipJob = null
        followUserId = ""
        friendshipUserId = ""
    }

    /** 异步检查好友关系状态 */
    fun checkFriendship(userId: String) {
        // A live or completed, not cancelled check for the same user is reused. A finished result
        // is therefore cached until resetJobs or another user's check replaces the job.
        val existing = friendshipJob
        if (friendshipUserId == userId && existing != null && !existing.isCancelled) return
        friendshipJob?.cancel()
        friendshipUserId = userId
        // The viewer's own profile resolves to false without a network call. Failures are logged
        // and resolve to false; only cancellation escapes, so awaiting the job does not throw
        // ordinary errors.
        friendshipJob = viewModelScope.async {
            if (isCurrentUser(userId)) {
                return@async false
            }
            try {
                FriendRepository.checkIsFriend(userId)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                CrashLogger.error(e)
                false
            }
        }
    }

    /**
     * 刷新好友关系状态
     */
    suspend fun refreshFriendshipStatus(userId: String): Boolean {
        // If a reset cancels the job while it is awaited, await throws CancellationException to
        // the caller. A null job counts as false.
        checkFriendship(userId)
        val isFriend = friendshipJob?.await() ?: false
        // The awaited value is only the fallback passed to FriendRepository.isFriendOrDefault. The
        // state is written only if this user is still selected.
        val finalIsFriend = FriendRepository.isFriendOrDefault(userId, isFriend)
        if (profileUserId == userId) {
            _uiState.value = _uiState.value.copy(
                isFriend = finalIsFriend, hasResolvedFriendship = true
            )
        }
        return finalIsFriend
    }

    private fun isCurrentUser(userId: String): Boolean {
        // A blank or missing login id never matches, so with no session every user is treated as
        // someone else.
        val currentUserId = AuthSessionManager.getLoginResult()?.userId?.trim().orEmpty()
        return currentUserId.isNotBlank() && currentUserId == userId
    }

    /**
     * The call is skipped while a statistics load runs, and when this user already has both a
     * profile and statistics. toggleFollow's later call therefore fetches again only when one of
     * those is missing.
     */
    private fun loadProfile(userId: String) {
        val normalizedUserId = userId.trim()
        if (normalizedUserId.isBlank()) return
        val currentState = _uiState.value
        if (currentState.isStatisticsLoading) return
        if (loadedProfileUserId == normalizedUserId && currentState.profile != null && currentState.statistics != null) return
        loadedProfileUserId = normalizedUserId
        profileJob = viewModelScope.launch {
            try {
                _uiState.value = _uiState.value.copy(
                    isLoading = true, isStatisticsLoading = true
                )
                // The reply is applied only if the user is still selected; otherwise it is
                // discarded.
                val result = MineUserRepository.fetchMineUserInfo(normalizedUserId)
                if (profileUserId == normalizedUserId) {
                    // The follow status fetch may finish first, so its result is merged into the
                    // new profile instead of being overwritten.
                    val followStatus =
                        _uiState.value.followStatus?.takeIf { matchesTargetUser(it, normalizedUserId) }
                    _uiState.value = _uiState.value.copy(
                        profile = applyFollowStatus(result.profile, followStatus),
                        statistics = result.statistics,
                        isLoading = false,
                        isStatisticsLoading = false,
                        hasLoadedProfile = true,
                        errorMessage = null
                    )
                    // 上报访客浏览
                    val visitUserId = result.profile.userId.takeIf { it.isNotBlank() } ?: normalizedUserId
                    // recordVisit itself skips own and already reported users.
                    recordVisit(visitUserId)
                }
            } catch (e: Throwable) {
                // Cancellation is rethrown. Failures for a user who is no longer selected are
                // dropped without a toast. hasLoadedProfile is still set, so isReady can become
                // true with a null profile.
                if (e is CancellationException) throw e
                if (profileUserId != normalizedUserId) return@launch
                CrashLogger.error(e)
                _events.emit(UiEvent.Toast(e.message ?: "获取用户资料失败"))
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    isStatisticsLoading = false,
                    hasLoadedProfile = true,
                    errorMessage = e.message
                )
            } finally {
                // Clears the flags if neither branch above did. This is skipped after
                // cancellation, because selectUser or clearErrors then rewrites the flags
                // themselves.
                if (isActive && profileUserId == normalizedUserId && _uiState.value.isStatisticsLoading) {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false, isStatisticsLoading = false
                    )
                }
            }
        }
    }

    /**
     * Only the selected user is handled. A non-numeric id, such as "abc" where toLongOrNull gives
     * null, or the viewer's own id is marked loaded without a fetch so that isReady is not
     * blocked.
     */
    fun loadFollowStatus(userId: String) {
        val normalizedUserId = userId.trim()
        if (normalizedUserId.isBlank() || normalizedUserId != profileUserId) {
            return
        }
        val targetUserId = normalizedUserId.toLongOrNull()
        if (targetUserId == null || isCurrentUser(normalizedUserId)) {
            _uiState.value = _uiState.value.copy(hasLoadedFollowStatus = true)
            return
        }
        // A fetch already running for this user is kept rather than restarted.
        if (followUserId == normalizedUserId && followJob?.isActive == true) {
            return
        }
        // If toggleFollow or resetJobs runs during the fetch, the reply and the flag updates below
        // are ignored.
        val currentRequestId = requestId
        followUserId = normalizedUserId
        followJob?.cancel()
        followJob = viewModelScope.launch {
            try {
                _uiState.value = _uiState.value.copy(isFollowStatusLoading = true)
                val followStatus = ContentRepository.fetchFollowStatus(targetUserId)
                if (currentRequestId == requestId && profileUserId == normalizedUserId && followUserId == normalizedUserId) {
                    applyFollowStatus(normalizedUserId, followStatus)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Failures are only logged and no error message is stored. The finally block still
                // marks the status as loaded, so isReady can proceed.
                if (currentRequestId == requestId && profileUserId == normalizedUserId && followUserId == normalizedUserId) {
                    CrashLogger.error(e)
                }
            } finally {
                // isActive is false after cancellation, so a cancelled fetch leaves the flags to
                // the code that cancelled it.
                if (isActive && currentRequestId == requestId && profileUserId == normalizedUserId && followUserId == normalizedUserId) {
                    _uiState.value = _uiState.value.copy(
                        isFollowStatusLoading = false, hasLoadedFollowStatus = true
                    )
                }
            }
        }
    }

    /**
     * Ignored while a short video load is running. It also does nothing when the list was never
     * loaded and was requested for another user; for example, with the default state and userId
     * "7", it returns without loading. Otherwise it empties the list and cursors, then forces a
     * first-page refresh.
     */
    fun resetShortVideo(userId: String) {
        val currentState = _uiState.value
        if (currentState.isShortVideoLoading || currentState.isShortVideoLoadingMore) return
        if (!currentState.hasLoadedShortVideo && shortVideoUserId != userId) return
        shortVideoUserId = ""
        _uiState.value = currentState.copy(
            shortVideoItems = emptyList(),
            hasLoadedShortVideo = false,
            hasMoreShortVideo = true,
            shortVideoNextCursorTime = null,
            shortVideoNextCursorId = null,
            shortVideoErrorMessage = null
        )
        refreshShortVideos(userId, forceRefresh = true)
    }

    /**
     * Null cursors request the first page. A non-forced call is skipped when the list for this
     * user is already loaded.
     */
    fun refreshShortVideos(userId: String, forceRefresh: Boolean) {
        val normalizedUserId = userId.trim()
        if (normalizedUserId.isBlank()) return
        val currentState = _uiState.value
        if (currentState.isShortVideoLoading || currentState.isShortVideoLoadingMore) return
        if (!forceRefresh && shortVideoUserId == normalizedUserId && currentState.hasLoadedShortVideo) return
        shortVideoUserId = normalizedUserId
        fetchShortVideos(normalizedUserId, null, null, true)
    }

    /**
     * Continues from the stored cursors and stops once hasMoreShortVideo is false.
     */
    fun loadMoreShortVideos(userId: String) {
        val normalizedUserId = userId.trim()
        if (normalizedUserId.isBlank()) return
        val currentState = _uiState.value
        if (currentState.isShortVideoLoading || currentState.isShortVideoLoadingMore || !currentState.hasMoreShortVideo) return
        shortVideoUserId = normalizedUserId
        fetchShortVideos(
            normalizedUserId,
            currentState.shortVideoNextCursorTime,
            currentState.shortVideoNextCursorId,
            false
        )
    }

    /**
     * Any previous shortVideoJob is overwritten, not cancelled; the callers' loading flag checks
     * are what prevent overlapping fetches. The job is kept so that resetJobs can cancel the
     * latest fetch.
     */
    private fun fetchShortVideos(
        userId: String, cursorTime: String?, cursorId: Long?, isRefresh: Boolean
    ) {
        shortVideoJob = viewModelScope.launch {
            // Throws straight away if the job was cancelled before it started running.
            currentCoroutineContext().ensureActive()
            try {
                _uiState.value = _uiState.value.copy(
                    isShortVideoLoading = isRefresh,
                    isShortVideoLoadingMore = !isRefresh,
                    shortVideoErrorMessage = null
                )

                val page = ContentRepository.fetchUserVideoPage(
                    userId = userId,
                    cursorTime = cursorTime,
                    cursorId = cursorId
                ).toRemovableVideoPage(showRemoveAction = false)

                // The current state is read after the fetch, so items patched or removed by events
                // during the request survive an append. For example, 20 existing items plus a page
                // of 20 gives 40, while a refresh keeps only the 20 new ones.
                val merged = _uiState.value.shortVideoItems.let { existing ->
                    if (isRefresh) page.records else existing + page.records
                }

                _uiState.value = _uiState.value.copy(
                    shortVideoItems = merged,
                    shortVideoNextCursorTime = page.nextCursorTime,
                    shortVideoNextCursorId = page.nextCursorId,
                    hasMoreShortVideo = page.hasNext,
                    hasLoadedShortVideo = true,
                    isShortVideoLoading = false,
                    isShortVideoLoadingMore = false,
                    shortVideoErrorMessage = null,
                    lastShortVideoRefreshTime = System.currentTimeMillis()
                )
            } catch (e: Exception) {
                // hasLoadedShortVideo is not set here, so after a failed first load isReady stays
                // false. Existing items and cursors are kept, so loading more can be retried.
                if (e is CancellationException) throw e
                CrashLogger.error(e)
                _uiState.value = _uiState.value.copy(
                    isShortVideoLoading = false,
                    isShortVideoLoadingMore = false,
                    shortVideoErrorMessage = "加载短视频失败"
                )
            }
        }
    }

    // ==================== Social Posts ====================

    fun resetSocial(userId: String) {
        val currentState = _uiState.value
        if (currentState.isSocialLoading || currentState.isSocialLoadingMore) return
        // Same guards as resetShortVideo, applied to the social list and socialUserId.
        if (!currentState.hasLoadedSocial && socialUserId != userId) return
        socialUserId = ""
        _uiState.value = currentState.copy(
            socialItems = emptyList(),
            hasLoadedSocial = false,
            hasMoreSocial = true,
            socialNextCursorTime = null,
            socialNextCursorId = null,
            socialErrorMessage = null
        )
        refreshSocial(userId, forceRefresh = true)
    }

    /**
     * Mirrors refreshShortVideos for the social list; that list is not part of isReady.
     */
    fun refreshSocial(userId: String, forceRefresh: Boolean) {
        val normalizedUserId = userId.trim()
        if (normalizedUserId.isBlank()) return
        val currentState = _uiState.value
        if (currentState.isSocialLoading || currentState.isSocialLoadingMore) return
        if (!forceRefresh && socialUserId == normalizedUserId && currentState.hasLoadedSocial) return
        socialUserId = normalizedUserId
        fetchSocial(normalizedUserId, null, null, true)
    }

    fun loadMoreSocial(userId: String) {
        val normalizedUserId = userId.trim()
        if (normalizedUserId.isBlank()) return
        val currentState = _uiState.value
        if (currentState.isSocialLoading || currentState.isSocialLoadingMore || !currentState.hasMoreSocial) return
        socialUserId = normalizedUserId
        fetchSocial(
            normalizedUserId,
            currentState.socialNextCursorTime,
            currentState.socialNextCursorId,
            false
        )
    }

    /**
     * Same flow as fetchShortVideos: a refresh replaces the list, loading more appends, the page
     * cursors and hasNext are stored, and a failure keeps the items and sets socialErrorMessage.
     */
    private fun fetchSocial(
        userId: String, cursorTime: String?, cursorId: Long?, isRefresh: Boolean
    ) {
        socialJob = viewModelScope.launch {
            currentCoroutineContext().ensureActive()
            try {
                _uiState.value = _uiState.value.copy(
                    isSocialLoading = isRefresh,
                    isSocialLoadingMore = !isRefresh,
                    socialErrorMessage = null
                )

                val page = ContentRepository.fetchUserMomentPage(
                    userId = userId,
                    cursorTime = cursorTime,
                    cursorId = cursorId
                ).toMomentFeedPage(null)

                val merged = _uiState.value.socialItems.let { existing ->
                    if (isRefresh) page.records else existing + page.records
                }

                _uiState.value = _uiState.value.copy(
                    socialItems = merged,
                    socialNextCursorTime = page.nextCursorTime,
                    socialNextCursorId = page.nextCursorId,
                    hasMoreSocial = page.hasNext,
                    hasLoadedSocial = true,
                    isSocialLoading = false,
                    isSocialLoadingMore = false,
                    socialErrorMessage = null,
                    lastSocialRefreshTime = System.currentTimeMillis()
                )
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                CrashLogger.error(e)
                _uiState.value = _uiState.value.copy(
                    isSocialLoading = false,
                    isSocialLoadingMore = false,
                    socialErrorMessage = "加载社交动态失败"
                )
            }
        }
    }

    /**
     * Optimistic toggle: the profile flag changes first and is rolled back on failure. A
     * non-numeric id only emits FollowFailed from a coroutine and leaves the state untouched.
     */
    fun toggleFollow(userId: String, nextFollowed: Boolean) {
        val normalizedUserId = userId.trim()
        val targetId = normalizedUserId.toLongOrNull()
        if (targetId == null) {
            viewModelScope.launch {
                _events.emit(UiEvent.FollowFailed("用户ID无效", !nextFollowed))
            }
            return
        }
        // Example: requestId 3 becomes 4 for a first tap, and a second tap makes it 5. When the
        // first reply arrives, it sees 4 != 5 and returns without rolling back, so only the latest
        // tap decides the outcome.
        val currentRequestId = ++requestId
        followJob?.cancel()
        // The cancelled follow status fetch will not clear this flag itself, because its requestId
        // check now fails, so it is cleared here.
        _uiState.value = _uiState.value.copy(isFollowStatusLoading = false)
        updateFollowedFlag(normalizedUserId, nextFollowed)
        viewModelScope.launch {
            try {
                // Success means the server's following value equals the one requested; any other
                // value is treated as a failure.
                val result = ContentRepository.updateFollowStatus(targetId, nextFollowed).following == nextFollowed
                if (currentRequestId != requestId) return@launch
                if (!result) {
                    updateFollowedFlag(normalizedUserId, !nextFollowed)
                    _events.emit(
                        UiEvent.FollowFailed(
                            "关注状态更新失败，请稍后重试", !nextFollowed
                        )
                    )
                    return@launch
                }

                val active = currentCoroutineContext().isActive
                // After success, the relation and profile are reloaded only if the view model is
                // still active, the toggle is still the latest, and this user is still shown.
                // refreshFriendshipStatus reuses a finished friendship job for the same user
                // instead of starting a new one.
                if (active && currentRequestId == requestId && profileUserId == normalizedUserId) {
                    FriendRepository.checkIsFriend(normalizedUserId)
                    refreshFriendshipStatus(normalizedUserId)
                    loadFollowStatus(normalizedUserId)
                    loadProfile(normalizedUserId)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                // A newer toggle or reset owns the state, so a stale failure neither rolls back
                // nor reports.
                if (currentRequestId != requestId) return@launch
                updateFollowedFlag(normalizedUserId, !nextFollowed)
                CrashLogger.error(e)
                _events.emit(
                    UiEvent.FollowFailed(e.message ?: "关注状态更新失败", !nextFollowed)
                )
            }
        }
    }

    /** 上报访客浏览（去重，已记录过则跳过） */
    fun recordVisit(userId: String) {
        // Only numeric ids that are not the viewer's own are reported, once per user for the
        // lifetime of the view model. The id is added to the set before the report is launched, so
        // a failed report is not sent again.
        val normalizedUserId = userId.trim()
        val targetId = normalizedUserId.toLongOrNull() ?: return
        if (isCurrentUser(normalizedUserId)) return
        // 去重：已上报过则跳过
        if (!viewedUserIds.add(normalizedUserId)) return
        viewModelScope.launch {
            UserBehaviorRepository.reportProfileVisit(targetId)
        }
    }

    /**
     * Does nothing when no profile is loaded or the profile belongs to another user.
     */
    private fun updateFollowedFlag(userId: String, followed: Boolean) {
        val currentState = _uiState.value
        val updated = currentState.profile?.takeIf { it.userId == userId }?.copy(isFollowed = followed)
            ?: return
        _uiState.value = currentState.copy(profile = updated)
    }

    /**
     * MutableStateFlow.update retries its lambda if the state changes concurrently, so transform
     * may run more than once and must only return a new item. Items are matched by PostItem.id.
     */
    private suspend fun updateShortVideoItem(
        userId: String, transform: (PostItem) -> PostItem
    ) {
        // The list is mapped against the latest state and applied atomically.
        _uiState.update { state ->
            val updated = state.shortVideoItems.map { item ->
                if (item.id == userId) {
                    transform(item)
                } else {
                    item
                }
            }
            state.copy(shortVideoItems = updated)
        }
    }

    /**
     * Same as updateShortVideoItem, but items are matched by MomentFeedItem.postId.
     */
    private suspend fun updateSocialItem(
        userId: String, transform: (MomentFeedItem) -> MomentFeedItem
    ) {
        _uiState.update { state ->
            val updated = state.socialItems.map { item ->
                if (item.postId == userId) {
                    transform(item)
                } else {
                    item
                }
            }
            state.copy(socialItems = updated)
        }
    }

    /**
     * Builds the filtered copy on Dispatchers.Default and assigns it once withContext returns.
     * Every matching item is removed; for example, ids [a, b, a] with userId a leave [b].
     */
    private suspend fun removeShortVideoItemsByUser(userId: String) {
        _uiState.value = withContext(Dispatchers.Default) {
            val filtered = _uiState.value.shortVideoItems
                .filter { it.id != userId }
            _uiState.value.copy(shortVideoItems = filtered)
        }
    }

    /**
     * Same as removeShortVideoItemsByUser, applied to socialItems by postId.
     */
    private suspend fun removeSocialItemsByUser(userId: String) {
        _uiState.value = withContext(Dispatchers.Default) {
            val filtered = _uiState.value.socialItems.filter { it.postId != userId }
            _uiState.value.copy(socialItems = filtered)
        }
    }

}
