/*
 * Keeps the state of a vertical video detail pager: an ordered list of video ids and the items
 * shown for them, published through uiState, plus one-off NoteEvent values through events. Ids
 * come from one of two places. setItems supplies them with a load config and cursor paging through
 * loadNextPage, which picks a fetcher by FeedSource. In home-playback mode, switchToHome supplies
 * them from a ShortVideoFeedUiState that loadStateItems maps in the background and applyFeedState
 * merges. Every item lives in the itemsById cache, which putItem keeps in step with a creator
 * index and an episode index. Detail fetches use sequence tokens to drop older results, and
 * ContentEventBus changes come back through observeCache.
 */
package com.dx.show.app.viewmodel

import androidx.annotation.MainThread
import androidx.lifecycle.viewModelScope
import com.dx.show.app.core.util.ErrorAction
import com.dx.show.app.core.util.VisibilityRules
import com.dx.show.app.core.util.applyCounts
import com.dx.show.app.core.util.messageOrFallback
import com.dx.show.app.core.util.toErrorAction
import com.dx.show.app.core.util.toFeedVideoItem
import com.dx.show.app.core.util.toFeedVideoItemFromModel
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.model.entities.CursorPageVO
import com.dx.show.app.data.model.entities.FollowStatusVO
import com.dx.show.app.data.model.entities.HistoryRecordVO
import com.dx.show.app.data.model.entities.UserVideoVO
import com.dx.show.app.data.repository.ContentEventBus
import com.dx.show.app.data.repository.ContentRepository
import com.dx.show.app.model.FeedVideoItem
import com.dx.show.core.base.vm.BaseViewModel
import app.resources.AppResources
import com.dx.show.app.core.util.setCollected
import com.dx.show.app.core.util.setCommentCount
import com.dx.show.app.core.util.setLiked
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.data.repository.ContentState
import com.dx.show.app.data.repository.HistoryRepository
import com.dx.show.app.data.repository.UserBehaviorRepository
import com.dx.show.app.viewmodel.ShortVideoFeedUiState as FeedState
import app.error.ApiErrorCode
import app.error.AppException
import app.model.HomeFeedItem
import app.model.ShortVideoCounts
import app.logging.CrashLogger
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Feed 详情页状态管理，负责列表加载、预取、关注与事件分发。
 */
class FeedDetailViewModel(
    private val requestVideoDetail: suspend (Long) -> FeedVideoItem = { videoId ->
        ContentRepository.fetchVideoDetail(videoId).toFeedVideoItem()
    },
    private val requestProfilePage: suspend (
        userId: String,
        cursorTime: String?,
        cursorId: Long?
    ) -> CursorPageVO<UserVideoVO> = { userId, cursorTime, cursorId ->
        ContentRepository.fetchUserVideoPage(userId, cursorTime, cursorId)
    },
    private val requestHistoryPage: suspend (cursorTime: String?, cursorId: Long?) -> CursorPageVO<HistoryRecordVO> = { cursorTime, cursorId ->
        HistoryRepository.fetchHistory(cursorTime = cursorTime, cursorId = cursorId)
    },
    private val requestAbnormalVideoReport: suspend (Long) -> Boolean = { videoId ->
        UserBehaviorRepository.reportAbnormalVideo(videoId)
    },
    private val feedMappingDispatcher: CoroutineDispatcher = Dispatchers.Default,
    private val requestCreatorFollowStatus: suspend (creatorId: Long) -> FollowStatusVO = { creatorId ->
        ContentRepository.fetchFollowStatus(creatorId)
    },
    private val isCurrentUser: (String) -> Boolean = { userId ->
        userId.isNotBlank() && AuthSessionManager.loginResult?.userId == userId
    }
) : BaseViewModel() {

    // Single source of truth for the screen; setItems and applyFeedState replace it wholesale, and
    // other paths copy it through update.
    private val _uiState = MutableStateFlow(FeedDetailUiState())
    val uiState: StateFlow<FeedDetailUiState> = _uiState.asStateFlow()

    // extraBufferCapacity of 4 lets tryEmit from non-suspending callers succeed while up to four
    // events wait for slow collectors. With no replay, events sent while nothing collects are not
    // kept.
    private val _events = MutableSharedFlow<NoteEvent>(extraBufferCapacity = 4)
    val events: SharedFlow<NoteEvent> = _events.asSharedFlow()

    // Current source, cursors and profile flags. setItems compares it to skip reloading the same
    // list, and its source decides paging and home-playback behaviour.
    private var config = FeedDetailLoadConfig()
    // Keys of the form short_video:<id> already reported as browsed. A key is removed on request
    // failure or when its item is removed, so it can be reported again.
    private val reportedKeys = mutableSetOf<String>()
    // Video ids already sent as abnormal-format reports. Entries are only ever added, so each id
    // is reported at most once per ViewModel.
    private val reportedVideoIds = mutableSetOf<Long>()
    // Id for which the no-more toast was last shown, so reaching the same last page again stays
    // silent. It is reset when switching into home mode.
    private var lastToastVideoId: String = ""
    // Cache of known items keyed by note id. Write only through putItem, so the two indexes below
    // stay consistent with it.
    private val itemsById = LinkedHashMap<String, FeedVideoItem>()
    // Maps a creator id to the note ids of that creator's cached items, so updateFollowStatus can
    // change every page of one creator at once.
    private val creatorIndex = mutableMapOf<String, MutableSet<String>>()
    // Maps an episode video id, as text, to the note id of the short-drama item showing it, so
    // events that name an episode can find the item.
    private val episodeToNoteId = mutableMapOf<String, String>()
    // Ids removed as non-drama content. applyFeedState drops them from later home snapshots unless
    // the incoming item is live or a short drama.
    private val hiddenIds = mutableSetOf<String>()
    // Ids put ahead of the home feed by onItemShown. applyFeedState keeps them in front of
    // incoming ids until resetFeed or switchToHome clears them.
    private var pendingVideoIds: List<String> = emptyList()
    // Mapped items built from homeSnapshot, reused for as long as the home list instance is
    // unchanged.
    private var mappedSnapshot: List<FeedVideoItem> = emptyList()
    // Ids whose detail fetch is running; hasMissingVideoUrl reads this set to drive isLoading.
    private val prefetchPending = mutableSetOf<String>()
    // Latest token per id. A fetch result is applied only while its token still matches, so an
    // older overlapping request cannot overwrite a newer one.
    private val prefetchTokens = mutableMapOf<String, Int>()
    // Ids with a delete in flight. isVideoLocked reads this set, and isDeleting is true while it
    // is non-empty.
    private val deletingIds = mutableSetOf<String>()

    private var feedLoadJob: Job? = null
    // Home state last passed to loadStateItems. It is compared by identity, so a repeated call
    // with the same state object reuses the running job.
    private var lastFeedState: FeedState? = null
    // Source list that mappedSnapshot was built from, compared by identity.
    private var homeSnapshot: List<HomeFeedItem>? = null
    // Together with lastMappedItems, detects that applyFeedState already merged this exact source
    // list into the current items, so the merge can be skipped.
    private var lastSourceItems: List<HomeFeedItem>? = null
    private var lastMappedItems: List<FeedVideoItem>? = null
    // Counter that only grows, handing out prefetch tokens.
    private var prefetchSeq = 0
    private var prefetchJob: Job? = null
    // Id waiting in the debounce of updateMomentVideoLocation; a repeated call for the same id is
    // ignored.
    private var pendingPrefetchId: String? = null
    // Pair of item id and creator id last requested by loadCreatorFollow; a repeat for the same
    // pair is skipped.
    private var pendingFollowKey: Pair<String, String>? = null
    private var followJob: Job? = null

    init {
        // Starts listening to the content bus at once, so changes made on other screens reach this
        // cache for the ViewModel's whole lifetime.
        observeCache()
    }

    private fun observeCache() {
        viewModelScope.launch {
            // Collects for as long as viewModelScope lives. Removal events drop the item. Other
            // events apply, in order, the counts of a short-video state, then comment count, liked
            // and favorited, each only when the event carries it. Because updateItem skips
            // unchanged results, an event that changes nothing emits no ItemInteractionChanged.
            ContentEventBus.events.collect { event ->
                if (event.removed) {
                    // null means no kind check, so a drama or live item under this id is removed
                    // as well, and nothing is added to hiddenIds.
                    removeItem(event.contentId, null)
                } else {
                    // 同步点赞/评论/收藏/分享计数到已缓存的条目
                    updateItem(event.contentId, null) { item ->
                        item.let { current -> (event as? ContentState.ShortVideo)?.counts?.let(current::applyCounts) ?: current }
                            .let { current -> event.commentCount?.let(current::setCommentCount) ?: current }
                            .let { current -> event.liked?.let(current::setLiked) ?: current }
                            .let { current -> event.favorited?.let(current::setCollected) ?: current }
                    }
                }
            }
        }
    }

    // Stops the delayed refresh started by updateMomentVideoLocation and clears its pending id. A
    // fetch that prefetchIfNeeded has already launched from it runs in its own coroutine and is
    // not stopped here.
    private fun cancelPrefetch() {
        prefetchJob?.cancel()
        prefetchJob = null
        pendingPrefetchId = null
    }

    // Cancels the follow lookup from loadCreatorFollow and forgets its key, so the next
    // loadCreatorFollow for the same item fetches again.
    private fun cancelFollowJob() {
        followJob?.cancel()
        followJob = null
        pendingFollowKey = null
    }

    // Cancels only a lookup that is still running; a finished one keeps its key, so the same page
    // is not queried twice.
    fun cancelActiveFollowLoad() {
        if (followJob?.isActive == true) {
            cancelFollowJob()
        }
    }

    // A non-numeric creator id fails at once with a FollowFailed that tells the UI to roll back to
    // !nextFollowed. On success, every cached item of that creator takes the new state through
    // updateFollowStatus, one FollowChanged event each. Cancellation is rethrown so that a
    // cancelled scope is not reported as a failure.
    fun followCreator(targetId: String, noteId: String, nextFollowed: Boolean) {
        val creatorId = targetId.toLongOrNull() ?: run {
            _events.tryEmit(
                NoteEvent.FollowFailed(
                    noteId = noteId,
                    rollbackFollowed = !nextFollowed,
                    message = "关注失败"
                )
            )
            return
        }
        followJob?.cancel()
        viewModelScope.launch {
            try {
                ContentRepository.updateFollowStatus(creatorId, nextFollowed)
                updateFollowStatus(targetId, nextFollowed)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                CrashLogger.e(e)
                _events.emit(
                    NoteEvent.FollowFailed(
                        noteId = noteId,
                        rollbackFollowed = !nextFollowed,
                        message = e.message ?: "关注失败"
                    )
                )
            }
        }
    }

    // Episode saves go to the episode's own video id. When that id is not yet positive the drama
    // is still loading, so the toggle fails immediately and the UI rolls back. Unlike
    // toggleCollect, success posts nothing to ContentEventBus.
    fun toggleEpisodeCollect(item: FeedVideoItem, collected: Boolean) {
        val episodeVideoId = item.resolvedEpisodeVideoId.takeIf { it > 0L } ?: run {
            _events.tryEmit(
                NoteEvent.CollectFailed(
                    item.id,
                    !collected,
                    if (collected) "收藏失败，剧集加载中" else "取消收藏失败，剧集加载中"
                )
            )
            return
        }
        viewModelScope.launch {
            try {
                ContentRepository.toggleShortVideoFavorite(episodeVideoId, collected)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                CrashLogger.e(e)
                _events.emit(
                    NoteEvent.CollectFailed(
                        item.id,
                        !collected,
                        e.message ?: if (collected) "收藏失败" else "取消收藏失败"
                    )
                )
            }
        }
    }

    // Note ids are video ids here, so a non-numeric id fails at once. The favorite state is
    // broadcast only when the repository returns true. On an exception, a CollectFailed carrying
    // !collected lets the UI undo its optimistic change.
    fun toggleCollect(noteId: String, collected: Boolean) {
        val videoId = noteId.toLongOrNull() ?: run {
            _events.tryEmit(
                NoteEvent.CollectFailed(noteId, !collected, if (collected) "收藏失败" else "取消收藏失败")
            )
            return
        }
        viewModelScope.launch {
            try {
                // The feeds holding the video take the save, so a page they show again keeps it.
                if (ContentRepository.toggleShortVideoFavorite(videoId, collected)) ContentEventBus.postFavoriteState(videoId, collected)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                CrashLogger.e(e)
                _events.emit(
                    NoteEvent.CollectFailed(
                        noteId,
                        !collected,
                        e.message ?: if (collected) "收藏失败" else "取消收藏失败"
                    )
                )
            }
        }
    }

    // Same flow as toggleEpisodeCollect but for likes, reporting LikeFailed with !liked as the
    // state to roll back to.
    fun toggleEpisodeLike(item: FeedVideoItem, liked: Boolean) {
        val episodeVideoId = item.resolvedEpisodeVideoId.takeIf { it > 0L } ?: run {
            _events.tryEmit(
                NoteEvent.LikeFailed(
                    item.id,
                    !liked,
                    if (liked) "点赞失败，剧集加载中" else "取消点赞失败，剧集加载中"
                )
            )
            return
        }
        viewModelScope.launch {
            try {
                ContentRepository.toggleShortVideoLike(episodeVideoId, liked)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                CrashLogger.e(e)
                _events.emit(
                    NoteEvent.LikeFailed(
                        item.id,
                        !liked,
                        e.message ?: if (liked) "点赞失败" else "取消点赞失败"
                    )
                )
            }
        }
    }

    // Mirrors toggleCollect for likes. The broadcast also returns through observeCache and updates
    // this cache.
    fun toggleLike(noteId: String, liked: Boolean) {
        val videoId = noteId.toLongOrNull() ?: run {
            _events.tryEmit(
                NoteEvent.LikeFailed(noteId, !liked, if (liked) "点赞失败" else "取消点赞失败")
            )
            return
        }
        viewModelScope.launch {
            try {
                // The feeds holding the video take the like, so a page they show again keeps it.
                if (ContentRepository.toggleShortVideoLike(videoId, liked)) ContentEventBus.postLikeState(videoId, liked)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                CrashLogger.e(e)
                _events.emit(
                    NoteEvent.LikeFailed(
                        noteId,
                        !liked,
                        e.message ?: if (liked) "点赞失败" else "取消点赞失败"
                    )
                )
            }
        }
    }

    /** True while [item] is being deleted, so its page takes no more actions. */
    fun isVideoLocked(item: FeedVideoItem): Boolean = item.id in deletingIds

    // Reads the cache only, so ids that mapIds filled with an unstored placeholder return null.
    fun getItemById(noteId: String): FeedVideoItem? {
        return itemsById[noteId]
    }

    // Starts a non-home list from ids handed over by the opening screen. Ids are trimmed, blanks
    // are dropped and duplicates removed, keeping the first occurrence; an empty result shows an
    // error state. A repeat call with the same ids and an equal config does nothing, which keeps
    // already loaded details.
    fun setItems(
        ids: List<String>,
        initialIndex: Int,
        config: FeedDetailLoadConfig,
        initialFollowed: Boolean?,
        initialCoverUrls: Map<String, String>
    ) {
        val sanitized = ids.mapNotNull { it.trim().takeIf { value -> value.isNotBlank() } }
            .distinct()
        if (sanitized.isEmpty()) {
            _uiState.value = FeedDetailUiState(
                hasLoaded = true,
                errorMessage = "短视频信息异常"
            )
            return
        }
        // Relies on data-class equality of config, so any change to a cursor or flag forces a full
        // reset.
        if (_uiState.value.videoIds == sanitized && this.config == config) return
        // Running work is cancelled and the caches are cleared before the new list, so results for
        // the old list cannot land in it. hiddenIds, deletingIds and the reported sets survive.
        feedLoadJob?.cancel()
        cancelPrefetch()
        cancelFollowJob()
        this.config = config
        itemsById.clear()
        creatorIndex.clear()
        episodeToNoteId.clear()
        prefetchPending.clear()
        prefetchTokens.clear()
        // Ids with a non-blank cover URL get a stored placeholder, so the pager can draw the cover
        // before the detail arrives. Other ids stay unstored and mapIds fills them in.
        sanitized.forEach { id ->
            initialCoverUrls[id]?.takeIf { it.isNotBlank() }?.let { coverUrl ->
                putItem(id, placeholderItem(id).copy(coverUrl = coverUrl))
            }
        }
        // sanitized is non-empty here, so lastIndex is at least 0 and the range is valid. For
        // example, initialIndex 7 with 3 ids gives 2, and -1 gives 0.
        val safeIndex = initialIndex.coerceIn(0, sanitized.lastIndex)
        // The known follow state is applied only to the opening item, creating a placeholder for
        // it if it had no cover.
        sanitized.getOrNull(safeIndex)?.let { id ->
            if (initialFollowed != null) {
                val current = itemsById[id] ?: placeholderItem(id)
                putItem(id, current.copy(isFollowed = initialFollowed))
            }
        }
        _uiState.value = FeedDetailUiState(
            videoIds = sanitized,
            items = mapIds(sanitized),
            initialIndex = safeIndex,
            hasMore = config.hasMore,
            nextCursorTime = config.nextCursorTime,
            nextCursorId = config.nextCursorId,
            hasLoaded = true
        )
        // Fetches the opening item's detail at once; other pages are fetched as the UI calls
        // prefetchAt.
        prefetchAt(safeIndex)
    }

    // Stores a fully loaded item while keeping the cached follow state, and rebuilds items only
    // when the id is in the current list.
    fun replaceItem(item: FeedVideoItem) {
        if (item.id.isBlank()) return
        putItem(item.id, withFollowFromCache(item))
        _uiState.update { state ->
            if (!state.videoIds.contains(item.id)) return@update state
            state.copy(items = mapIds(state.videoIds))
        }
    }

    // Main thread only, since reportedVideoIds is a plain set read and written without locking.
    @MainThread
    fun reportFormat(item: FeedVideoItem) {
        // Only positive numeric ids of ordinary videos are reported. A failed request is logged
        // and the id stays marked, so it is not sent again.
        if (item.isShortDrama || item.isLive) return
        val videoId = item.id.toLongOrNull()?.takeIf { it > 0L } ?: return
        if (!reportedVideoIds.add(videoId)) return
        viewModelScope.launch {
            try {
                requestAbnormalVideoReport(videoId)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                CrashLogger.error(
                    TAG_ABNORMAL_REPORT,
                    "Video format report skipped after request failure",
                    e
                )
            }
        }
    }

    // Drama and live items are skipped; others report a browse once per id.
    fun reportShortVideo(item: FeedVideoItem) {
        if (item.isShortDrama || item.isLive) return
        reportShortVideoById(item)
    }

    // The key is added before the request, so quick repeated calls send one report, and removed on
    // failure so a later showing tries again. Trimming first makes ' 42 ' and '42' share the key
    // short_video:42.
    private fun reportShortVideoById(item: FeedVideoItem) {
        val videoId = item.id.trim().toLongOrNull() ?: return
        val key = "short_video:$videoId"
        if (!reportedKeys.add(key)) return
        viewModelScope.launch {
            try {
                UserBehaviorRepository.reportShortVideoBrowse(videoId, item.creatorId, item.promotionToken)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                reportedKeys.remove(key)
                CrashLogger.e(e)
            }
        }
    }

    // Enters home-playback mode and loads the given feed state. When coming from another source,
    // the old list's caches, cursors and pending work are dropped first; when already in home
    // mode, only loadStateItems runs. Returns the job that maps and applies the state.
    @MainThread
    fun switchToHome(state: FeedState): Job? {
        val home = FeedSource.HOME_PLAYBACK
        if (config.source != home) {
            // 切入首页模式时重置局部缓存，避免沿用其它来源的 ID 列表与状态。
            cancelPrefetch()
            cancelFollowJob()
            // hasMore starts true with no cursors; applyFeedState later overwrites both from the
            // feed state.
            this.config = FeedDetailLoadConfig(
                source = home,
                hasMore = true
            )
            itemsById.clear()
            creatorIndex.clear()
            episodeToNoteId.clear()
            pendingVideoIds = emptyList()
            prefetchPending.clear()
            prefetchTokens.clear()
            reportedKeys.clear()
            lastToastVideoId = ""
            // 源版本重置，下一次 applyFeedState 重新走映射路径
            lastSourceItems = null
            lastMappedItems = null
        }
        return loadStateItems(state)
    }

    // Forces a fresh merge of the home feed: detail versions and ids pinned by onItemShown are
    // dropped. Clearing lastFeedState stops loadStateItems from treating the same state object as
    // already loading. Does nothing outside home mode.
    @MainThread
    fun resetFeed(state: FeedState): Job? {
        if (config.source != FeedSource.HOME_PLAYBACK) return null
        cancelPrefetch()
        _uiState.update { it.copy(detailVersions = emptyMap()) }
        // 清空映射来源，强制下一次重新映射
        pendingVideoIds = emptyList()
        lastSourceItems = null
        lastFeedState = null
        return loadStateItems(state)
    }

    // A position outside the list does nothing. Otherwise, the detail is fetched only when the
    // item lacks both a video URL and a playback status and no fetch is running for it.
    fun prefetchAt(position: Int) {
        val noteId = _uiState.value.videoIds.getOrNull(position) ?: return
        prefetchIfNeeded(noteId)
    }

    // Shows at most one toast per distinct id in a row; reaching the same last id again stays
    // silent.
    fun showNoMoreToast(videoId: String) {
        if (lastToastVideoId == videoId) return
        lastToastVideoId = videoId
        _events.tryEmit(NoteEvent.Toast("暂无更多视频", type = ToastType.Notice))
    }

    // Maps an id from an event to the cached note id. A direct hit wins when its kind matches
    // expectedShortDrama, or whenever that is null. Otherwise the id is tried as an episode id,
    // unless a non-drama was asked for. For example, episode 900 of a drama cached under 55
    // resolves to 55 when 900 itself is not cached.
    fun resolveNoteId(contentId: String, expectedShortDrama: Boolean?): String? {
        val normalized = contentId.trim()
        if (normalized.isBlank()) return null
        val item = itemsById[normalized]
        if (item != null && (expectedShortDrama == null || item.isShortDrama == expectedShortDrama)) {
            return normalized
        }
        if (expectedShortDrama == false) return null
        return episodeToNoteId[normalized]
    }

    // Home mode only. When playback settles on an ordinary video, it waits about one second and
    // then refetches its detail even if one is cached, refreshing the counts. Moving to another
    // video cancels the wait; live, drama or unknown ids only cancel.
    fun updateMomentVideoLocation(videoId: String) {
        if (config.source != FeedSource.HOME_PLAYBACK) return
        val current = _uiState.value.items.firstOrNull { it.id == videoId }
        if (current == null || current.isLive || current.isShortDrama) {
            cancelPrefetch()
            return
        }
        if (pendingPrefetchId == videoId) return
        cancelPrefetch()
        pendingPrefetchId = videoId
        prefetchJob = viewModelScope.launch {
            // Debounce: the next call cancels this wait, so a video that is swiped past quickly
            // never fetches.
            delay(1001L)
            // Rechecks after the delay, so a fetch started meanwhile for the same id is not
            // duplicated.
            if (pendingPrefetchId == videoId && !prefetchPending.contains(videoId)) {
                prefetchIfNeeded(videoId, true)
            }
        }
    }

    // Triggers paging from the pager position. Non-home sources load only on the last item. In
    // home mode with no more data, the no-more toast shows on the last item. Otherwise loading
    // starts two items before the end: with 10 ids, at positions 8 and 9.
    fun loadMoreIfNeeded(position: Int) {
        val state = _uiState.value
        if (position < 0 || position >= state.videoIds.size) return
        if (config.source != FeedSource.HOME_PLAYBACK) {
            if (position == state.videoIds.lastIndex) {
                loadNextPage()
            }
        } else if (!state.hasMore) {
            if (!state.isLoadingMore && position == state.videoIds.lastIndex) {
                showNoMoreToast(state.videoIds[position])
            }
        } else if (position >= (state.videoIds.size - 2).coerceAtLeast(0)) {
            loadNextPage()
        }
    }

    // Puts a home item the user opened at the front of the list if it is not there yet. It is also
    // recorded in pendingVideoIds, so applyFeedState keeps it first when later snapshots arrive.
    @MainThread
    fun onItemShown(item: HomeFeedItem) {
        if (config.source != FeedSource.HOME_PLAYBACK) return
        if (item.id.isBlank()) return
        if (!_uiState.value.videoIds.contains(item.id)) {
            putItems(listOf(item.toFeedVideoItemFromModel()))
            pendingVideoIds = listOf(item.id) + pendingVideoIds
            _uiState.update {
                val nextIds = listOf(item.id) + it.videoIds
                it.copy(
                    isLoading = false,
                    videoIds = nextIds,
                    items = mapIds(nextIds),
                    errorMessage = null
                )
            }
        }
    }

    // Fetches one item's detail and merges it into the cache. Without force, it runs only for a
    // listed id with no video URL, no playback status and no running fetch. A non-numeric or
    // non-positive id sets an error instead.
    private fun prefetchIfNeeded(noteId: String, force: Boolean = false) {
        if (noteId.isBlank() || !_uiState.value.videoIds.contains(noteId)) return
        if (!force) {
            if (!itemsById[noteId]?.videoUrl.isNullOrBlank()) return
            if (itemsById[noteId]?.playbackStatus != null || prefetchPending.contains(noteId)) return
        }
        val videoId = noteId.toLongOrNull()
        if (videoId == null || videoId <= 0L) {
            _uiState.update { it.copy(errorMessage = "短视频信息异常") }
            return
        }

        // Each call takes a new token and overwrites the id's entry, so only the newest fetch for
        // an id may apply its result, clear its pending flag or change isLoading.
        prefetchPending.add(noteId)
        val token = prefetchSeq + 1
        prefetchSeq = token
        prefetchTokens[noteId] = token
        viewModelScope.launch {
            _uiState.update {
                // isLoading is true only while some pending id still lacks a video URL, so
                // refreshing an already playable item shows no spinner.
                it.copy(isLoading = hasMissingVideoUrl(), errorMessage = null)
            }
            try {
                val detail = requestVideoDetail(videoId)
                if (prefetchTokens[noteId] != token) return@launch

                val previous = itemsById[noteId]
                val counts = ShortVideoCounts(
                    detail.browseCount,
                    detail.likedCount,
                    detail.commentCount,
                    detail.collectedCount,
                    detail.shareCount
                )
                // In home mode, an already playable cached item keeps everything but its counts,
                // so playback is not disturbed. Otherwise the detail replaces it under the list's
                // id, keeping any cached follow state and promotion token.
                val mapped = if (config.source == FeedSource.HOME_PLAYBACK && previous != null && previous.videoUrl.isNotBlank()) {
                    previous.applyCounts(counts)
                } else {
                    val followed = previous?.isFollowed ?: detail.isFollowed
                    val promotion = previous?.promotionToken ?: detail.promotionToken
                    detail.copy(
                        id = noteId,
                        promotionToken = promotion,
                        isFollowed = followed
                    )
                }

                putItem(noteId, mapped)
                prefetchPending.remove(noteId)
                // detailVersions maps an id to the token of its last applied detail;
                // applyFeedState uses it to keep fetched details over bare feed entries.
                _uiState.update {
                    it.copy(
                        isLoading = hasMissingVideoUrl(),
                        items = mapIds(it.videoIds),
                        detailVersions = it.detailVersions + (noteId to token),
                        errorMessage = null
                    )
                }
                // Home counts are broadcast so other screens holding this video show the same
                // numbers.
                if (config.source == FeedSource.HOME_PLAYBACK) {
                    ContentEventBus.postCounts(noteId, counts)
                }
            } catch (ce: CancellationException) {
                throw ce
            } catch (e: Exception) {
                CrashLogger.e(e)
                // A superseded fetch is logged but leaves state untouched.
                if (prefetchTokens[noteId] != token) return@launch
                val message = e.messageOrFallback("获取短视频详情失败")
                val appException = e as? AppException
                val errorCode = appException?.errorCode?.toIntOrNull()
                // The video is gone or hidden, so it leaves the list and the removal is broadcast.
                // In home mode only a toast follows; other sources also go on to the error action
                // below.
                if (errorCode == ApiErrorCode.SHORT_VIDEO_NOT_FOUND_OR_INVISIBLE.code) {
                    removeItem(noteId, false)
                    ContentEventBus.postContentRemoved(videoId)
                    if (config.source == FeedSource.HOME_PLAYBACK) {
                        _events.emit(NoteEvent.Toast(message))
                        return@launch
                    }
                }
                // The error kind decides whether the page closes, only toasts, or shows the
                // message in uiState.
                when (e.toErrorAction()) {
                    ErrorAction.CLOSE_PAGE -> {
                        _uiState.update { it.copy(isLoading = false, errorMessage = null) }
                        _events.emit(NoteEvent.ContentUnavailable(message))
                    }
                    ErrorAction.TOAST_ONLY -> {
                        _uiState.update { it.copy(isLoading = false, errorMessage = null) }
                        _events.emit(NoteEvent.Toast(message))
                    }
                    ErrorAction.DEFAULT -> {
                        _uiState.update { it.copy(isLoading = false, errorMessage = message) }
                    }
                }
            } finally {
                // finally also runs on cancellation. Only the newest request clears its pending
                // flag, so an older one ending cannot hide a newer one still running.
                if (prefetchTokens[noteId] == token) {
                    prefetchPending.remove(noteId)
                    _uiState.update { it.copy(isLoading = hasMissingVideoUrl()) }
                }
            }
        }
    }

    // Loads the next page for non-home sources. A load in progress, no more data, or source NONE
    // returns at once. In home mode it only emits EmptyEvent. State and config are captured before
    // launching, so the cursors are those at the moment of the call.
    fun loadNextPage() {
        val currentState = _uiState.value
        val currentConfig = config
        if (currentState.isLoadingMore || !currentState.hasMore) return
        if (currentConfig.source == FeedSource.NONE) return
        if (currentConfig.source == FeedSource.HOME_PLAYBACK) {
            _events.tryEmit(NoteEvent.EmptyEvent)
            return
        }

        viewModelScope.launch {
            _uiState.update { it.copy(isLoadingMore = true, errorMessage = null) }
            // runCatching also catches CancellationException; onFailure rethrows it, so
            // cancellation is not shown as an error.
            runCatching {
                loadPageForConfig(currentConfig, currentState)
            }.onSuccess { result ->
                putItems(result.items)
                // An empty page ends paging but keeps the returned cursors.
                if (result.ids.isEmpty()) {
                    _uiState.update {
                        it.copy(
                            isLoadingMore = false,
                            hasMore = false,
                            nextCursorTime = result.nextCursorTime,
                            nextCursorId = result.nextCursorId
                        )
                    }
                    config = config.copy(
                        hasMore = false,
                        nextCursorTime = result.nextCursorTime,
                        nextCursorId = result.nextCursorId
                    )
                } else {
                    // Set inside update, so config stores the value computed from the state that
                    // was actually committed.
                    var hasMore = false
                    _uiState.update {
                        // Ids already in the list are dropped. If nothing new remains, paging
                        // stops even when the server reports more, so the same page is not loaded
                        // forever.
                        val merged = (it.videoIds + result.ids).distinct()
                        hasMore = result.hasMore && merged.size > it.videoIds.size
                        it.copy(
                            isLoadingMore = false,
                            videoIds = merged,
                            items = mapIds(merged),
                            hasMore = hasMore,
                            nextCursorTime = result.nextCursorTime,
                            nextCursorId = result.nextCursorId
                        )
                    }
                    config = config.copy(
                        hasMore = hasMore,
                        nextCursorTime = result.nextCursorTime,
                        nextCursorId = result.nextCursorId
                    )
                }
            }.onFailure { error ->
                if (error is CancellationException) throw error
                CrashLogger.e(error)
                _uiState.update {
                    it.copy(isLoadingMore = false, errorMessage = error.message ?: "加载更多失败")
                }
            }
        }
    }

    // Chooses the fetcher for the source; home and NONE return a default FeedDetailLoadResult
    // without any request.
    private suspend fun loadPageForConfig(config: FeedDetailLoadConfig, state: FeedDetailUiState): FeedDetailLoadResult {
        return when (config.source) {
            FeedSource.HOME_PLAYBACK -> FeedDetailLoadResult()
            FeedSource.FOLLOW -> mapCursorPage(
                ContentRepository.fetchFollowingFeed(state.nextCursorTime, state.nextCursorId)
            )
            FeedSource.NEARBY -> mapCursorPage(
                ContentRepository.fetchRecommendFeed(state.nextCursorTime, state.nextCursorId)
            )
            FeedSource.PROFILE -> loadProfilePage(config, state)
            FeedSource.HISTORY -> loadHistoryPage(state)
            FeedSource.NONE -> FeedDetailLoadResult()
        }
    }

    /** A page of feed items as the next ids and items of the list. */
    private fun mapCursorPage(page: CursorPageVO<HomeFeedItem>): FeedDetailLoadResult {
        // Items are returned with their ids, so loadNextPage stores them and mapIds returns them
        // instead of placeholders.
        val items = page.records.map { it.toFeedVideoItemFromModel() }
        return FeedDetailLoadResult(
            ids = items.map { it.id },
            items = items,
            hasMore = page.hasNext,
            nextCursorTime = page.nextCursorTime,
            nextCursorId = page.nextCursorId,
        )
    }

    // Walks history pages until one yields new video ids or paging cannot continue. Only records
    // with contentType 1 and a positive contentId count, newest visit first, without repeats or
    // ids already listed. Returns ids only, so the pager shows placeholders and fetches details on
    // demand.
    private suspend fun loadHistoryPage(state: FeedDetailUiState): FeedDetailLoadResult {
        var cursorTime = state.nextCursorTime
        var cursorId = state.nextCursorId
        while (true) {
            // Checks cancellation before each request, so a cancelled load stops the loop.
            coroutineContext.ensureActive()
            val page = requestHistoryPage(cursorTime, cursorId)
            val ids = page.records
                .filter { it.contentType == 1 }
                .sortedByDescending { it.visitTime }
                .mapNotNull { vo: HistoryRecordVO -> vo.contentId?.takeIf { id -> id > 0L }?.toString() }
                .distinct()
                .filterNot { state.videoIds.contains(it) }
            // 仅当游标确实前进时才继续翻页，避免重复请求同一页
            val hasAdvanced = page.nextCursorTime != cursorTime || page.nextCursorId != cursorId
            // Another page is tried only if the server says there is one, gives both cursor parts,
            // and the cursor actually moved. For example, a next cursor equal to the one just sent
            // ends the loop with hasMore false.
            val shouldRetry = page.hasNext &&
                !page.nextCursorTime.isNullOrBlank() &&
                page.nextCursorId != null &&
                hasAdvanced
            // hasMore is shouldRetry, so a page with ids but an unmoved cursor also stops paging.
            if (ids.isNotEmpty() || !shouldRetry) {
                return FeedDetailLoadResult(
                    ids = ids,
                    nextCursorTime = page.nextCursorTime,
                    nextCursorId = page.nextCursorId,
                    hasMore = shouldRetry
                )
            }
            cursorTime = page.nextCursorTime
            cursorId = page.nextCursorId
        }
    }

    // Same loop for a user's profile videos. Records must have auditStatus 1 and pass
    // VisibilityRules.canView for the viewer's owner and friend flags. Each kept record becomes a
    // placeholder carrying its cover URL.
    private suspend fun loadProfilePage(config: FeedDetailLoadConfig, state: FeedDetailUiState): FeedDetailLoadResult {
        var cursorTime = state.nextCursorTime
        var cursorId = state.nextCursorId
        while (true) {
            coroutineContext.ensureActive()
            val page = requestProfilePage(config.userId, cursorTime, cursorId)
            val items = page.records
                .filter { record ->
                    record.auditStatus == 1 &&
                        VisibilityRules.canView(
                            record.visibility,
                            record.auditStatus,
                            config.isProfileOwner,
                            config.isProfileFriend
                        )
                }
                .mapNotNull { record ->
                    record.id?.takeIf { id -> id > 0L }
                        ?.toString()
                        ?.let { id ->
                            val base = placeholderItem(id).copy(
                                coverUrl = record.coverUrl.orEmpty()
                            )
                            base
                        }
                }
                .distinctBy { it.id }
                .filterNot { state.videoIds.contains(it.id) }
            // Unlike history, one of the two cursor parts is enough to continue.
            val shouldRetry = page.hasNext &&
                (!page.nextCursorTime.isNullOrBlank() || page.nextCursorId != null) &&
                (page.nextCursorTime != cursorTime || page.nextCursorId != cursorId)
            if (items.isEmpty() && shouldRetry) {
                cursorTime = page.nextCursorTime
                cursorId = page.nextCursorId
                continue
            }
            return FeedDetailLoadResult(
                ids = items.map { it.id },
                items = items,
                hasMore = shouldRetry,
                nextCursorTime = page.nextCursorTime,
                nextCursorId = page.nextCursorId
            )
        }
    }

    // Main thread only: it reads and writes the snapshot fields and starts its coroutine
    // undispatched.
    @MainThread
    private fun loadStateItems(state: FeedState): Job? {
        if (config.source != FeedSource.HOME_PLAYBACK) return null
        // Same state object with its job still running: that job is returned instead of mapping
        // twice.
        feedLoadJob?.takeIf { it.isActive && lastFeedState === state }?.let { return it }
        feedLoadJob?.cancel()
        lastFeedState = state

        // UNDISPATCHED runs up to the first suspension right away, so a reused snapshot is applied
        // before this returns. Only a fresh mapping hops to feedMappingDispatcher.
        val job = viewModelScope.launch(start = CoroutineStart.UNDISPATCHED) {
            // 源列表未变时直接复用上次的映射结果
            val mapped =
                if (homeSnapshot === state.items) {
                    mappedSnapshot
                } else {
                    // Mapping runs off the main thread; the snapshot fields are written after the
                    // coroutine resumes.
                    val result = withContext(feedMappingDispatcher) {
                        state.items.map { it.toFeedVideoItemFromModel() }
                    }
                    homeSnapshot = state.items
                    mappedSnapshot = result
                    result
                }
            // Rechecks the mode, since the source may have changed while mapping ran.
            if (config.source == FeedSource.HOME_PLAYBACK) {
                applyFeedState(state, mapped)
            }
        }
        feedLoadJob = job
        return job
    }

    // Merges a home feed snapshot into the list. If the same source list was already merged and
    // uiState.items is still the list made then, ids, items and versions are reused. Otherwise
    // each incoming item is filtered, reconciled with the cache and stored.
    private fun applyFeedState(state: FeedState, incomingItems: List<FeedVideoItem>) {
        val current = _uiState.value
        val ids: List<String>
        val items: List<FeedVideoItem>
        val versions: Map<String, Int>
        if (lastSourceItems === state.items && lastMappedItems === current.items) {
            ids = current.videoIds
            items = current.items
            versions = current.detailVersions
        } else {
            val incomingIds = ArrayList<String>(incomingItems.size)
            incomingItems.forEach { incoming ->
                if (incoming.id.isBlank()) return@forEach
                // Ordinary videos removed earlier stay hidden even if the feed still carries them.
                if (!incoming.isLive && !incoming.isShortDrama && hiddenIds.contains(incoming.id)) return@forEach
                var resolved = incoming.preferCachedEpisode()
                // An item whose detail was fetched keeps the cached, fuller version; only the
                // promotion token comes from the feed.
                if (current.detailVersions.containsKey(resolved.id)) {
                    itemsById[resolved.id]
                        ?.copy(promotionToken = resolved.promotionToken)
                        ?.let { resolved = it }
                }
                putItem(resolved.id, withFollowFromCache(resolved))
                incomingIds.add(resolved.id)
            }
            // Ids pinned by onItemShown stay first. distinct keeps the first occurrence, so a
            // pinned id also present in the feed is not doubled.
            ids = if (pendingVideoIds.isNotEmpty()) {
                (pendingVideoIds + incomingIds).distinct()
            } else {
                incomingIds
            }
            items = mapIds(ids)
            val idSet = ids.toHashSet()
            // Versions of ids that are no longer listed are dropped.
            versions = current.detailVersions.filterKeys { it in idSet }
        }
        // The spinner shows only for an empty list that has not loaded yet and has no error, or
        // for an empty list that is refreshing.
        val showLoading = ids.isEmpty() && !state.hasLoaded && state.errorMessage.isNullOrBlank()
        lastSourceItems = state.items
        lastMappedItems = items
        // initialIndex is clamped to the new list, and coerceAtLeast keeps the range 0..0 valid
        // when the list is empty. An empty loaded list without an error shows an empty-feed
        // message.
        _uiState.value = current.copy(
            isLoading = showLoading || (state.isRefreshing && ids.isEmpty()),
            isLoadingMore = state.isLoadingMore,
            videoIds = ids,
            items = items,
            detailVersions = versions,
            initialIndex = current.initialIndex.coerceIn(0, ids.lastIndex.coerceAtLeast(0)),
            hasMore = state.hasMore,
            nextCursorTime = state.nextCursorTime,
            nextCursorId = state.nextCursorId,
            hasLoaded = state.hasLoaded,
            errorMessage = state.errorMessage
                ?: if (state.hasLoaded && ids.isEmpty()) "暂无推荐短视频" else null
        )
        // Keeps config's paging fields equal to those of the home state just applied.
        config = config.copy(
            hasMore = state.hasMore,
            nextCursorTime = state.nextCursorTime,
            nextCursorId = state.nextCursorId
        )
    }

    // Looks up whether the viewer follows the creator of the page at position. The key is recorded
    // before the early returns, so a drama, blank creator, own video or non-numeric creator id is
    // not rechecked for the same page. The result updates every cached item of that creator;
    // failures are only logged.
    fun loadCreatorFollow(position: Int) {
        val item = _uiState.value.items.getOrNull(position) ?: return
        val key = item.id to item.creatorId
        if (pendingFollowKey == key) return
        cancelFollowJob()
        pendingFollowKey = key
        if (item.isShortDrama || item.creatorId.isBlank() || isCurrentUser(item.creatorId)) return
        val ownerId = item.creatorId.toLongOrNull() ?: return
        followJob = viewModelScope.launch {
            try {
                val status = requestCreatorFollowStatus(ownerId)
                updateFollowStatus(item.creatorId, status.following)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                CrashLogger.e(e)
            }
        }
    }

    // Removes an item from the cache, indexes and list. The id is resolved first, so an episode id
    // removes its drama. With expectedShortDrama false, a live item is kept and anything else
    // joins hiddenIds. Report keys are dropped, so the item can be reported again if it returns.
    private fun removeItem(noteId: String, expectedShortDrama: Boolean?) {
        val targetId = resolveNoteId(noteId, expectedShortDrama) ?: noteId
        val removed = itemsById[targetId]
        // A kind mismatch means the event is about different content under the same id.
        if (expectedShortDrama != null && removed != null && removed.isShortDrama != expectedShortDrama) {
            return
        }
        if (expectedShortDrama == false) {
            if (removed?.isLive == true) return
            hiddenIds += targetId
        }
        // A debounced refresh for this id would find nothing, so it is cancelled.
        if (pendingPrefetchId == targetId) cancelPrefetch()

        val old = itemsById.remove(targetId)
        if (old != null) {
            creatorIndex[old.creatorId]?.remove(targetId)
            if (old.isShortDrama) episodeToNoteId.remove(old.resolvedEpisodeVideoId.toString())
        }
        pendingVideoIds = pendingVideoIds.filterNot { it == targetId }
        prefetchPending.remove(targetId)
        prefetchTokens.remove(targetId)
        reportedKeys.remove("short_video:$targetId")
        removed?.dramaId?.takeIf { it.isNotBlank() }?.let { dramaId ->
            reportedKeys.remove("short_drama:$dramaId")
        }
        _uiState.update { state ->
            val remainingIds = state.videoIds.filterNot { it == targetId }
            // initialIndex is capped at the new last index; for example, 4 becomes 2 when three
            // ids remain.
            state.copy(
                isLoading = hasMissingVideoUrl(),
                videoIds = remainingIds,
                items = mapIds(remainingIds),
                detailVersions = state.detailVersions - targetId,
                initialIndex = state.initialIndex.coerceAtMost(remainingIds.lastIndex.coerceAtLeast(0)),
                errorMessage = when {
                    // Emptying the list shows a deleted message; otherwise the existing error is
                    // kept.
                    remainingIds.isEmpty() -> "短视频已删除"
                    else -> state.errorMessage
                }
            )
        }
    }

    // Deletes the user's own video; the id is trimmed and must be a positive number. deletingIds
    // blocks a second delete of the same id and locks the page through isVideoLocked. On success
    // the removal is broadcast, reaching observeCache here too, and VideoDeleted is emitted. A
    // false result or an exception gives a toast.
    fun deleteShortVideo(noteId: String) {
        val normalized = noteId.trim()
        val videoId = normalized.toLongOrNull()?.takeIf { it > 0L } ?: run {
            _events.tryEmit(NoteEvent.Toast("短视频信息异常"))
            return
        }
        if (!deletingIds.add(normalized)) return
        viewModelScope.launch {
            _uiState.update { it.copy(isDeleting = true) }
            try {
                val deleted = ContentRepository.deleteShortVideo(videoId)
                if (!deleted) {
                    _events.emit(NoteEvent.Toast("删除短视频失败"))
                } else {
                    ContentEventBus.postContentRemoved(videoId)
                    _events.emit(NoteEvent.VideoDeleted(normalized))
                }
            } catch (ce: CancellationException) {
                throw ce
            } catch (e: Exception) {
                CrashLogger.error("FeedDetail", "Delete short video failed", e)
                _events.emit(NoteEvent.Toast(e.message ?: "删除短视频失败"))
            } finally {
                // Runs on every outcome, cancellation included, so the lock is released;
                // isDeleting stays true while other deletes run.
                deletingIds.remove(normalized)
                _uiState.update { it.copy(isDeleting = deletingIds.isNotEmpty()) }
            }
        }
    }

    // True when any running fetch is for an item still without a playable URL; used to set
    // isLoading.
    private fun hasMissingVideoUrl(): Boolean {
        return prefetchPending.any { videoId ->
            itemsById[videoId]?.videoUrl.isNullOrBlank()
        }
    }

    // Applies transform to a cached item and emits the before and after values when anything
    // changed. uiState is not rebuilt here; the UI reacts to ItemInteractionChanged. Unknown ids
    // and kind mismatches are ignored.
    private suspend fun updateItem(
        noteId: String,
        expectedShortDrama: Boolean?,
        transform: (FeedVideoItem) -> FeedVideoItem
    ) {
        val targetId = resolveNoteId(noteId, expectedShortDrama) ?: return
        val current = itemsById[targetId] ?: return
        if (expectedShortDrama != null && current.isShortDrama != expectedShortDrama) return
        val updated = transform(current)
        // Uses data-class equality: no change means no event.
        if (updated == current) return
        putItem(targetId, updated)
        _events.emit(NoteEvent.ItemInteractionChanged(current, updated))
    }

    // Iterates over a copy of the creator's ids. Emits a FollowChanged for each cached item, even
    // one that already had that state.
    private suspend fun updateFollowStatus(creatorId: String, followed: Boolean) {
        val targetIds = creatorIndex[creatorId]?.toList().orEmpty()
        targetIds.forEach { noteId ->
            val old = itemsById[noteId] ?: return@forEach
            val updated = old.copy(isFollowed = followed)
            putItem(noteId, updated)
            _events.emit(
                NoteEvent.FollowChanged(
                    noteId = noteId,
                    previousFollowed = old.isFollowed,
                    followed = followed
                )
            )
        }
    }

    /**
     * 已缓存的同一条目优先沿用其关注态。
     */
    private fun withFollowFromCache(item: FeedVideoItem): FeedVideoItem {
        // Falls back to the item's own value when nothing is cached under its id.
        val cachedFollow = itemsById[item.id]?.isFollowed ?: item.isFollowed
        return item.copy(isFollowed = cachedFollow)
    }

    /**
     * 短剧条目的剧集与缓存中的不一致时，保留缓存中的条目。
     */
    private fun FeedVideoItem.preferCachedEpisode(): FeedVideoItem {
        // For example, with cached episode 901 and incoming 900, the cached item is returned
        // whole. If either id is not positive, the incoming item is used.
        if (isShortDrama && id.isNotBlank()) {
            val cached = itemsById[id]?.takeIf { it.isShortDrama }
            if (cached != null) {
                val cachedEpisode = cached.resolvedEpisodeVideoId.takeIf { it > 0L }
                if (cachedEpisode != null) {
                    val incomingEpisode = resolvedEpisodeVideoId.takeIf { it > 0L }
                    if (incomingEpisode != null && incomingEpisode != cachedEpisode) {
                        return cached
                    }
                }
            }
        }
        return this
    }

    // The only write path into itemsById. It moves the id between creator index sets when the
    // creator changes, and keeps episodeToNoteId pointing at the current episode of each drama
    // item.
    private fun putItem(noteId: String, item: FeedVideoItem) {
        val previous = itemsById.put(noteId, item)

        // 维护创建者索引
        if (previous?.creatorId != item.creatorId) {
            previous?.creatorId?.let { creatorIndex[it]?.remove(noteId) }
            creatorIndex.getOrPut(item.creatorId) { mutableSetOf() }.add(noteId)
        }

        // Same episode and same kind mean the episode index is already right.
        if (previous != null &&
            previous.resolvedEpisodeVideoId == item.resolvedEpisodeVideoId &&
            previous.isShortDrama == item.isShortDrama
        ) return

        // 维护剧集索引
        previous?.takeIf { it.isShortDrama }?.resolvedEpisodeVideoId?.let { episodeToNoteId.remove(it.toString()) }
        // The previous drama's episode mapping was just removed; the new one is added only for a
        // positive episode id.
        if (item.isShortDrama && item.resolvedEpisodeVideoId > 0L) {
            episodeToNoteId[item.resolvedEpisodeVideoId.toString()] = noteId
        }
    }

    // Blank ids are skipped, and the cached follow state wins over the incoming one.
    private fun putItems(items: List<FeedVideoItem>) {
        items.forEach { item ->
            if (item.id.isNotBlank()) putItem(item.id, withFollowFromCache(item))
        }
    }

    // Returns one item per id in the same order; unknown ids get a placeholder that is not stored.
    private fun mapIds(ids: List<String>): List<FeedVideoItem> = ids.map { id ->
        itemsById[id] ?: placeholderItem(id)
    }

    // Empty item with zero counts, the default cover and no video URL, so prefetchIfNeeded treats
    // it as needing a fetch.
    private fun placeholderItem(id: String): FeedVideoItem {
        return FeedVideoItem(
            id = id,
            title = "",
            description = "",
            nickname = "",
            location = "",
            creatorId = "",
            giftCount = 0,
            browseCount = 0,
            likedCount = 0,
            commentCount = 0,
            collectedCount = 0,
            shareCount = "0",
            coverRes = AppResources.DrawableIds.defaultCover,
            videoUrl = ""
        )
    }

    private companion object {
        /**
         * Log tag for failed format reports.
         */
        private const val TAG_ABNORMAL_REPORT = "AbnormalVideoReport"
    }
}
