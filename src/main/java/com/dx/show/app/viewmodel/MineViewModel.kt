/*
 * Drives a profile screen's four separate pieces of state: a cursor-paged list of the user's short
 * videos, a cursor-paged list of the user's moments, profile statistics, and daily sign-in status,
 * each exposed as a read-only StateFlow, plus one-shot toast events. Both lists load the same way:
 * a busy check, a fetch with the last page's cursor, filtering against ids removed locally, then
 * either replacing or appending the items. Deletions go through one shared routine that blocks
 * duplicates, updates the list and publishes the removal to ContentEventBus. Three collectors
 * started in init keep state current: sign-in updates rewrite the benefit state, upload events
 * reload both lists, and like, favorite and removal events from the bus patch items in place.
 */
package com.dx.show.app.viewmodel

import androidx.lifecycle.viewModelScope
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.model.entities.CursorPageVO
import com.dx.show.app.data.model.entities.TaskCenterVO
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.data.repository.ContentEventBus
import com.dx.show.app.data.repository.ContentRepository
import com.dx.show.app.data.repository.ContentState
import com.dx.show.app.data.repository.TaskCenterRepository
import com.dx.show.app.data.repository.UploadEventHub
import com.dx.show.app.model.MomentFeedItem
import com.dx.show.app.core.util.hasMorePages
import com.dx.show.app.core.util.toMomentFeedPage
import com.dx.show.app.core.util.toRemovableVideoPage
import com.dx.show.core.base.vm.BaseViewModel
import app.model.PostItem
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.logging.CrashLogger

class MineViewModel : BaseViewModel() {
    /**
     * Set before the sign-in request starts and cleared in its finally block, so taps made while a
     * request runs are ignored.
     */
    private var signInInProgress = false

    private val _shortVideoState = MutableStateFlow(MineShortVideoUiState())
    val shortVideoState: StateFlow<MineShortVideoUiState> = _shortVideoState.asStateFlow()
    private val _socialState = MutableStateFlow(MineSocialUiState())
    val socialState: StateFlow<MineSocialUiState> = _socialState.asStateFlow()
    private val _statisticsState = MutableStateFlow(MineStatisticsUiState())
    val statisticsState: StateFlow<MineStatisticsUiState> = _statisticsState.asStateFlow()
    private val _benefitState = MutableStateFlow(MineBenefitUiState())
    val benefitState: StateFlow<MineBenefitUiState> = _benefitState.asStateFlow()
    /**
     * With no replay, a toast emitted while no collector is subscribed is dropped; the extra
     * buffer of 4 lets emit return without waiting for a slow collector until four events are
     * pending.
     */
    private val _uiEvents = MutableSharedFlow<UiEvent>(extraBufferCapacity = 4)
    val uiEvents: SharedFlow<UiEvent> = _uiEvents.asSharedFlow()

    /**
     * Ids of posts whose delete request is still running; a second delete of the same id is
     * ignored until the first one finishes.
     */
    private val deletingShortVideoIds = mutableSetOf<String>()
    private val deletingMomentIds = mutableSetOf<String>()
    /**
     * Ids deleted here or reported removed by the bus; every later page is filtered against these,
     * so a deleted post does not reappear from a page fetched afterwards. Nothing here ever
     * removes entries.
     */
    private val removedShortVideoIds = mutableSetOf<String>()
    private val removedMomentIds = mutableSetOf<String>()

    /**
     * The collectors run in viewModelScope for the ViewModel's whole lifetime, so events reach
     * state whichever list the screen is showing.
     */
    init {
        observeTaskCenter()
        observeUploadEvents()
        observeContentEvents()
    }

    private fun observeUploadEvents() {
        viewModelScope.launch {
            // Each upload event reloads both lists; either reload is skipped if that list has
            // never loaded or is already loading.
            UploadEventHub.events.collect {
                refreshShortVideos()
                refreshSocial()
            }
        }
    }

    fun observeTaskCenter() {
        viewModelScope.launch {
            // Every signed task-center snapshot replaces the benefit state wholesale.
            TaskCenterRepository.signedTaskCenterUpdates.collect { taskCenter ->
                applyTaskCenter(taskCenter)
            }
        }
    }

    /**
     * Builds a fresh state rather than copying, so hasLoaded always becomes true; a null or empty
     * reward list gives hasSignRewards false, and a null signedToday counts as not signed.
     */
    private fun applyTaskCenter(taskCenter: TaskCenterVO) {
        _benefitState.value = MineBenefitUiState(
            hasLoaded = true,
            hasSignRewards = taskCenter.signRewards.orEmpty().isNotEmpty(),
            signedToday = taskCenter.signedToday == true
        )
    }

    private fun deletePost(
        postId: String,
        deletingIds: MutableSet<String>,
        errorMessage: String,
        requestDelete: suspend (Long) -> Boolean,
        markRemoved: (String) -> Unit,
        removeFromState: (String) -> Unit,
        dispatchRemoved: (Long) -> Unit
    ) {
        // Trimming makes " 42" and "42" the same key in the deleting and removed sets and in item
        // lookups.
        val normalizedPostId = postId.trim()
        // Only a positive Long passes: "42" gives 42, while "0", "-3" or "abc" give null and end
        // in a toast with no request sent.
        val id = normalizedPostId.toLongOrNull()?.takeIf { it > 0L }
        if (id == null) {
            viewModelScope.launch {
                _uiEvents.emit(UiEvent.Toast("内容信息异常"))
            }
            return
        }
        // add returns false when this id is already in flight, so a double tap sends only one
        // request.
        if (!deletingIds.add(normalizedPostId)) return
        viewModelScope.launch {
            try {
                // A false result leaves the item in the list and only shows a toast.
                if (requestDelete(id)) {
                    // Marked removed first so a page arriving later cannot bring the item back,
                    // then dropped from the list, then announced to other listeners by its numeric
                    // id.
                    markRemoved(normalizedPostId)
                    removeFromState(normalizedPostId)
                    dispatchRemoved(id)
                } else {
                    _uiEvents.emit(UiEvent.Toast(errorMessage))
                }
            } catch (throwable: Throwable) {
                // Cancellation is rethrown so the coroutine stops normally; the finally block
                // still frees the id.
                if (throwable is CancellationException) {
                    throw throwable
                }
                CrashLogger.error(throwable)
                // The exception's own message is preferred over the fixed fallback text.
                _uiEvents.emit(UiEvent.Toast(throwable.message ?: errorMessage))
            } finally {
                // Runs on success, failure and cancellation alike, so the same post can be deleted
                // again after a failed attempt.
                deletingIds.remove(normalizedPostId)
            }
        }
    }

    fun deleteShortVideo(postId: String) {
        // Short videos announce removal through postContentRemoved, while moments use
        // postContentHidden.
        deletePost(
            postId = postId,
            deletingIds = deletingShortVideoIds,
            errorMessage = "删除短视频失败",
            requestDelete = ContentRepository::deleteShortVideo,
            markRemoved = { removedShortVideoIds.add(it) },
            removeFromState = ::removeShortVideoPost,
            dispatchRemoved = ContentEventBus::postContentRemoved
        )
    }

    fun deleteMoment(postId: String) {
        deletePost(
            postId = postId,
            deletingIds = deletingMomentIds,
            errorMessage = "删除动态失败",
            requestDelete = ContentRepository::deleteMoment,
            markRemoved = { removedMomentIds.add(it) },
            removeFromState = ::removeSocialPost,
            dispatchRemoved = ContentEventBus::postContentHidden
        )
    }

    fun loadMoreShortVideos() {
        val state = _shortVideoState.value
        // With no more pages nothing is requested; the cursor pair stored from the previous page
        // selects the next one.
        if (!state.hasMore) return
        loadShortVideoPage(
            cursorTime = state.nextCursorTime,
            cursorId = state.nextCursorId,
            refresh = false
        )
    }

    fun loadMoreSocial() {
        val state = _socialState.value
        if (!state.hasMore) return
        loadSocialPage(
            cursorTime = state.nextCursorTime,
            cursorId = state.nextCursorId,
            refresh = false
        )
    }

    fun loadUserInfo(forceRefresh: Boolean) {
        // Skips the call while a load is in progress; isLoading is set as the coroutine starts and
        // cleared on both outcomes below.
        if (_statisticsState.value.isLoading) return
        viewModelScope.launch {
            _statisticsState.value = _statisticsState.value.copy(isLoading = true)
            // The user info and, when forced, the task center are fetched concurrently; the task
            // center result is wrapped in a Result, so its failure is held until it is read below
            // instead of being thrown from the async block.
            val userInfoDeferred = async { MineUserInfoFetcher()() }
            val benefitDeferred = if (forceRefresh) {
                async { runCatching { TaskCenterRepository.fetchTaskCenter() } }
            } else {
                null
            }
            try {
                // getOrThrow turns a failed result into the exception handled below, which keeps
                // the old profile and statistics and only clears isLoading.
                val userInfo = userInfoDeferred.await().getOrThrow()
                _statisticsState.value = MineStatisticsUiState(
                    profile = userInfo.profile,
                    statistics = userInfo.statistics,
                    isLoading = false
                )
            } catch (throwable: Throwable) {
                if (throwable is CancellationException) {
                    throw throwable
                }
                CrashLogger.error(throwable)
                _statisticsState.value = _statisticsState.value.copy(isLoading = false)
            }
            // Runs after the user info is handled, whether that succeeded or not; benefit state is
            // only touched here on a forced refresh.
            if (benefitDeferred != null) {
                benefitDeferred.await()
                    .onSuccess(::applyTaskCenter)
                    .onFailure { throwable ->
                        if (throwable is CancellationException) {
                            // A cancellation captured by runCatching is rethrown rather than
                            // logged as an error.
                            throw throwable
                        }
                        CrashLogger.error(throwable)
                        // On failure hasLoaded still becomes true while the other benefit flags
                        // keep their old values, so the screen stops waiting.
                        _benefitState.value = _benefitState.value.copy(hasLoaded = true)
                    }
            }
        }
    }

    // Drops removed posts; a load-more page is appended to the items already shown.
    private suspend fun filterUnselectedRecords(records: List<PostItem>, refresh: Boolean): List<PostItem> {
        // With b in removedShortVideoIds, a page [a, b, c] yields [a, c] on refresh and [x, a, c]
        // when [x] is already shown.
        val filtered = withContext(Dispatchers.Default) { records.filterNot { record -> record.id in removedShortVideoIds } }
        return if (refresh) filtered else _shortVideoState.value.items + filtered
    }

    private suspend fun filterUnselectedModels(records: List<MomentFeedItem>, refresh: Boolean): List<MomentFeedItem> {
        // Same rule for moments, keyed by postId and checked against removedMomentIds.
        val filtered = withContext(Dispatchers.Default) { records.filterNot { record -> record.postId in removedMomentIds } }
        return if (refresh) filtered else _socialState.value.items + filtered
    }

    private fun loadShortVideoPage(cursorTime: String?, cursorId: Long?, refresh: Boolean) {
        val state = _shortVideoState.value
        // At most one request per list runs at a time; a refresh and a load-more also exclude each
        // other.
        if (state.isLoading || state.isLoadingMore) return
        viewModelScope.launch {
            // Built from the snapshot read before launch; it marks which kind of load is running
            // so the busy check above rejects later calls.
            _shortVideoState.value = if (refresh) state.copy(isLoading = true) else state.copy(isLoadingMore = true)
            try {
                // Any exception from the session lookup, the fetch or the conversion lands in the
                // catch below.
                val pageData = ContentRepository.fetchUserVideoPage(
                    userId = AuthSessionManager.requireUserId(),
                    cursorTime = cursorTime,
                    cursorId = cursorId
                ).toRemovableVideoPage()
                // Null records become an empty list, so an empty page still updates the cursor and
                // hasMore.
                val page = withContext(Dispatchers.Default) {
                    CursorPageVO(
                        records = pageData.records.orEmpty(),
                        nextCursorTime = pageData.nextCursorTime,
                        nextCursorId = pageData.nextCursorId
                    )
                }
                // Appending reads the current items after the fetch, so removals applied while the
                // request was in flight are kept.
                val records = filterUnselectedRecords(page.records, refresh)
                // Success clears any earlier error; lastRefreshTime moves only on a refresh, and
                // hasMore and the cursor pair come from the new page.
                _shortVideoState.value = _shortVideoState.value.copy(
                    items = records,
                    isLoading = false,
                    isLoadingMore = false,
                    hasLoaded = true,
                    hasMore = page.hasMorePages(),
                    nextCursorTime = page.nextCursorTime,
                    nextCursorId = page.nextCursorId,
                    lastRefreshTime = if (refresh) System.currentTimeMillis() else _shortVideoState.value.lastRefreshTime,
                    errorMessage = null
                )
            } catch (throwable: Throwable) {
                if (throwable is CancellationException) {
                    throw throwable
                }
                CrashLogger.error(throwable)
                _uiEvents.emit(UiEvent.Toast(throwable.message ?: "获取短视频失败"))
                // A failed refresh still counts as loaded so the error can be shown; if it leaves
                // the list empty, hasMore becomes false so load-more does not follow a missing
                // page, while a failed load-more keeps items and hasMore so it can be retried.
                _shortVideoState.value = _shortVideoState.value.copy(
                    isLoading = false,
                    isLoadingMore = false,
                    hasLoaded = refresh || _shortVideoState.value.hasLoaded,
                    hasMore = if (refresh && _shortVideoState.value.items.isEmpty()) false else _shortVideoState.value.hasMore,
                    errorMessage = throwable.message ?: "获取短视频失败"
                )
            }
        }
    }

    /**
     * Same flow as loadShortVideoPage, for moments: pages are converted by toMomentFeedPage and
     * filtered by postId.
     */
    private fun loadSocialPage(cursorTime: String?, cursorId: Long?, refresh: Boolean) {
        val state = _socialState.value
        if (state.isLoading || state.isLoadingMore) return
        viewModelScope.launch {
            _socialState.value = if (refresh) state.copy(isLoading = true) else state.copy(isLoadingMore = true)
            try {
                val pageData = ContentRepository.fetchUserMomentPage(
                    userId = AuthSessionManager.requireUserId(),
                    cursorTime = cursorTime,
                    cursorId = cursorId
                ).toMomentFeedPage(null)
                val page = withContext(Dispatchers.Default) {
                    CursorPageVO(
                        records = pageData.records.orEmpty(),
                        nextCursorTime = pageData.nextCursorTime,
                        nextCursorId = pageData.nextCursorId
                    )
                }
                val records = filterUnselectedModels(page.records, refresh)
                _socialState.value = _socialState.value.copy(
                    items = records,
                    isLoading = false,
                    isLoadingMore = false,
                    hasLoaded = true,
                    hasMore = page.hasMorePages(),
                    nextCursorTime = page.nextCursorTime,
                    nextCursorId = page.nextCursorId,
                    lastRefreshTime = if (refresh) System.currentTimeMillis() else _socialState.value.lastRefreshTime,
                    errorMessage = null
                )
            } catch (throwable: Throwable) {
                if (throwable is CancellationException) {
                    throw throwable
                }
                CrashLogger.error(throwable)
                _uiEvents.emit(UiEvent.Toast(throwable.message ?: "获取社交动态失败"))
                // Same failure rules as for short videos, with the moments fallback message.
                _socialState.value = _socialState.value.copy(
                    isLoading = false,
                    isLoadingMore = false,
                    hasLoaded = refresh || _socialState.value.hasLoaded,
                    hasMore = if (refresh && _socialState.value.items.isEmpty()) false else _socialState.value.hasMore,
                    errorMessage = throwable.message ?: "获取社交动态失败"
                )
            }
        }
    }

    fun reloadShortVideos() {
        // A null cursor pair asks for the first page, and refresh = true replaces the list instead
        // of appending to it.
        loadShortVideoPage(cursorTime = null, cursorId = null, refresh = true)
    }

    private fun refreshShortVideos() {
        val state = _shortVideoState.value
        // Only a list that has loaded once and is idle gets reset, so an upload cannot start a
        // first load or interrupt one in progress.
        if (!state.hasLoaded || state.isLoading || state.isLoadingMore) return
        // The state is cleared to its defaults, dropping items and cursors but keeping the last
        // refresh time, before the first page is requested again.
        _shortVideoState.value = MineShortVideoUiState(
            lastRefreshTime = state.lastRefreshTime
        )
        reloadShortVideos()
    }

    fun reloadSocial() {
        loadSocialPage(cursorTime = null, cursorId = null, refresh = true)
    }

    private fun refreshSocial() {
        val state = _socialState.value
        if (!state.hasLoaded || state.isLoading || state.isLoadingMore) return
        _socialState.value = MineSocialUiState(
            lastRefreshTime = state.lastRefreshTime
        )
        reloadSocial()
    }

    /**
     * Matches the exact id string; an id not in the list leaves the items unchanged.
     */
    internal fun removeShortVideoPost(postId: String) {
        _shortVideoState.value = _shortVideoState.value.let { state ->
            state.copy(items = state.items.filterNot { it.id == postId })
        }
    }

    /**
     * Same removal for moments, matched on postId.
     */
    internal fun removeSocialPost(postId: String) {
        _socialState.value = _socialState.value.let { state ->
            state.copy(items = state.items.filterNot { it.postId == postId })
        }
    }

    fun signIn() {
        // Ignored while a request is running or once today is already signed.
        if (signInInProgress || _benefitState.value.signedToday) return
        signInInProgress = true
        viewModelScope.launch {
            try {
                // The snapshot returned by sign-in replaces benefit state directly, so signedToday
                // flips without waiting for the update stream.
                applyTaskCenter(TaskCenterRepository.signIn())
                // Success uses the Notice type; every other toast here takes the default
                // Confirmation type.
                _uiEvents.emit(UiEvent.Toast("签到成功", ToastType.Notice))
            } catch (throwable: Throwable) {
                if (throwable is CancellationException) {
                    throw throwable
                }
                CrashLogger.error(throwable)
                _uiEvents.emit(UiEvent.Toast(throwable.message ?: "签到失败"))
            } finally {
                signInInProgress = false
            }
        }
    }

    /**
     * Items with other ids are kept as they are; if the id is not in the list, the items come out
     * unchanged.
     */
    private fun updateShortVideoPost(postId: String, transform: (PostItem) -> PostItem) {
        // The list is mapped against the latest state and applied atomically.
        _shortVideoState.update { current ->
            current.copy(items = current.items.map { item ->
                if (item.id == postId) transform(item) else item
            })
        }
    }

    /**
     * Same per-item update for moments, matched on postId.
     */
    private fun updateSocialPost(postId: String, transform: (MomentFeedItem) -> MomentFeedItem) {
        _socialState.update { current ->
            current.copy(items = current.items.map { item ->
                if (item.postId == postId) transform(item) else item
            })
        }
    }

    private suspend fun handleShortVideoState(event: ContentState.ShortVideo) {
        val postId = event.contentId
        // The removal is recorded even when the post is not loaded yet, so later pages skip it;
        // any like or favorite data in the same event is ignored.
        if (event.removed) {
            removedShortVideoIds.add(postId)
            removeShortVideoPost(postId)
            return
        }
        // Leaves the item untouched only when the flag already matches and the count is present
        // and not negative; otherwise sets the flag and moves the count by one, reading a missing
        // count as 0, so liking an item at 4 gives 5 and unliking it gives 3.
        event.liked?.let { liked ->
            updateShortVideoPost(postId) { current ->
                if (current.isLiked == liked && current.likedCount == (current.likedCount ?: 0).coerceAtLeast(0)) {
                    current
                } else {
                    current.copy(isLiked = liked, likedCount = (current.likedCount ?: 0) + if (liked) 1 else -1)
                }
            }
        }
        // Favorites follow the same rule, applied as a separate update after the like.
        event.favorited?.let { favorited ->
            updateShortVideoPost(postId) { current ->
                if (current.isCollected == favorited && current.collectedCount == (current.collectedCount ?: 0).coerceAtLeast(0)) {
                    current
                } else {
                    current.copy(isCollected = favorited, collectedCount = (current.collectedCount ?: 0) + if (favorited) 1 else -1)
                }
            }
        }
    }

    /**
     * Same handling for moments, keyed by postId and using the moment's like and favorite fields.
     */
    private suspend fun handleMomentState(event: ContentState.Moment) {
        val postId = event.contentId
        if (event.removed) {
            removedMomentIds.add(postId)
            removeSocialPost(postId)
            return
        }
        event.liked?.let { liked ->
            updateSocialPost(postId) { current ->
                if (current.isLiked == liked && current.likeCount == (current.likeCount ?: 0).coerceAtLeast(0)) {
                    current
                } else {
                    current.copy(isLiked = liked, likeCount = (current.likeCount ?: 0) + if (liked) 1 else -1)
                }
            }
        }
        event.favorited?.let { favorited ->
            updateSocialPost(postId) { current ->
                if (current.isFavorite == favorited && current.favoriteCount == (current.favoriteCount ?: 0).coerceAtLeast(0)) {
                    current
                } else {
                    current.copy(isFavorite = favorited, favoriteCount = (current.favoriteCount ?: 0) + if (favorited) 1 else -1)
                }
            }
        }
    }

    private fun observeContentEvents() {
        // Each event kind goes to its own handler; removal ids are recorded in the same sets that
        // the page filters read.
        viewModelScope.launch {
            // Events are handled one at a time in arrival order, because each handler ends
            // before the next event is collected.
            ContentEventBus.events.collect { event ->
                when (event) {
                    is ContentState.ShortVideo -> handleShortVideoState(event)
                    is ContentState.Moment -> handleMomentState(event)
                }
            }
        }
    }

    /**
     * One-shot events for the screen to collect from uiEvents; a Toast takes the Confirmation type
     * unless another is given.
     */
    sealed interface UiEvent {
        data class Toast(val message: String, val type: ToastType = ToastType.Confirmation) : UiEvent
    }
}
