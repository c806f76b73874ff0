/*
 * Keeps three paged collection lists (short videos, moments and dramas), each backed by a private
 * CollectionPageState and a public StateFlow of mapped card items. The raw records and the next
 * cursor live in the CollectionPageState. Each public refresh or load-more call goes to one
 * private loader per tab. That loader marks the page as loading and fetches one page from
 * FavoriteRepository with content type 1, 2 or 4. It then merges and maps the records on
 * computationDispatcher and writes the page state before the UI state. A collector started in init
 * applies like, collect and removal events from ContentEventBus to both the raw records and the
 * visible items, so the two are always edited together.
 */
package com.dx.show.app.viewmodel

import androidx.lifecycle.viewModelScope
import com.dx.show.app.core.util.setCollected
import com.dx.show.app.core.util.setLiked
import com.dx.show.app.core.util.toFavoriteArticles
import com.dx.show.app.core.util.toFavoriteDramas
import com.dx.show.app.core.util.toFavoriteVideos
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.repository.ContentEventBus
import com.dx.show.app.data.repository.ContentState
import com.dx.show.app.data.repository.FavoriteRepository
import com.dx.show.core.base.vm.BaseViewModel
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import app.logging.CrashLogger

/**
 * MineCollectionsViewModel
 *
 * 职责
 * - 管理“我的-收藏列表”三个 Tab 的远端分页加载、刷新、加载更多和错误态。
 * - 维护每个 Tab 的列表状态与各自独立的分页游标，彼此不影响。
 * - 监听 `ContentEventBus` 的共享事件，将点赞/收藏/删除同步到已加载缓存与当前 UI 状态。
 *
 * 输入
 * - 各 Tab 所支持的刷新、分页动作。
 * - `ContentEventBus.events` 中的共享状态变化事件。
 *
 * 输出
 * - `MineCollectionsShortVideoUiState`、`MineCollectionsSocialUiState`、`MineCollectionsShortDramaUiState`。
 * - 面向页面层消费的 Toast 事件。
 *
 * 边界
 * - 本类不直接渲染列表，仅负责把远端分页能力转换成可观察状态。
 * - 每个页面状态的本地分页缓存都必须与各自的游标请求保持同步。
 */
/**
 * 收藏列表三个分页面的总协调器，负责状态编排、分页拉取及共享内容事件同步。
 */
class MineCollectionsViewModel(
    private val computationDispatcher: CoroutineDispatcher = Dispatchers.Default
) : BaseViewModel() {

    /**
     * 收藏列表的一次性 UI 事件，当前仅承载 Toast 提示。
     */
    sealed interface UiEvent {
        /**
         * Toast 事件，承载提示文案与类型。
         */
        data class Toast(
            val message: String,
            val type: ToastType = ToastType.Confirmation
        ) : UiEvent
    }

    /**
     * Only this class writes it; dramasPage holds the cursor and raw records behind this
     * short-video list.
     */
    private val _shortVideoState = MutableStateFlow(MineCollectionsShortVideoUiState())
    val shortVideoState: StateFlow<MineCollectionsShortVideoUiState> = _shortVideoState.asStateFlow()

    /**
     * momentsPage holds the cursor and raw records behind this list.
     */
    private val _momentState = MutableStateFlow(MineCollectionsSocialUiState())
    val momentState: StateFlow<MineCollectionsSocialUiState> = _momentState.asStateFlow()

    /**
     * Drama tab state, fed by content type 4; favoritesPage holds its cursor and raw records.
     */
    private val _favoritesState = MutableStateFlow(MineCollectionsShortDramaUiState())
    val favoritesState: StateFlow<MineCollectionsShortDramaUiState> = _favoritesState.asStateFlow()

    /**
     * With no subscriber, a Toast emitted here is dropped because there is no replay. With a
     * subscriber and four events already buffered, emit suspends the loading coroutine.
     */
    private val _uiEvents = MutableSharedFlow<UiEvent>(extraBufferCapacity = 4)
    val uiEvents: SharedFlow<UiEvent> = _uiEvents.asSharedFlow()

    /**
     * Each page is replaced whole through copy, never mutated in place. Writes happen in the
     * public calls and in viewModelScope coroutines after withContext has returned, never on
     * computationDispatcher.
     */
    private var dramasPage = CollectionPageState()
    private var momentsPage = CollectionPageState()
    private var favoritesPage = CollectionPageState()

    /**
     * Collection starts at construction, so events that arrive before any load still trim the
     * caches. The collector lasts until viewModelScope is cleared.
     */
    init {
        observeContentEvents()
    }

    /**
     * 监听共享内容事件总线,将点赞/收藏/删除变化回灌到各收藏列表缓存与当前 UI 状态。
     */
    private fun observeContentEvents() {
        viewModelScope.launch {
            ContentEventBus.events.collect { event ->
                when (event) {
                    is ContentState.ShortVideo -> applyShortVideoChange(event)
                    is ContentState.Moment -> applyMomentChange(event)
                    is ContentState.Drama -> applyDramaChange(event)
                }
            }
        }
    }

    /**
     * isSubmittable on dramasPage, the short-video cursor, gates the request; the loader also
     * refuses while a load is running.
     */
    fun loadMoreShortVideos() {
        if (!dramasPage.isSubmittable()) return
        loadShortVideoPage(forceRefresh = false, isLoadMore = true)
    }

    fun loadMoreMoments() {
        if (!momentsPage.isSubmittable()) return
        loadMomentPage(forceRefresh = false, isLoadMore = true)
    }

    /**
     * With false, this loads only if the tab has never loaded; with true, it reloads without a
     * cursor.
     */
    fun refreshFavorites(forceRefresh: Boolean) {
        loadFavoritesPage(forceRefresh = forceRefresh, isLoadMore = false)
    }

    /**
     * 拉取短剧收藏分页,调用收藏接口获取收藏记录,并将结果映射为短剧卡片 UI 模型。
     */
    private fun loadFavoritesPage(forceRefresh: Boolean, isLoadMore: Boolean) {
        // current is the snapshot taken before isLoading is set, and its cursor is the one sent
        // with the request.
        val current = favoritesPage
        if (current.isLoading) return
        // Example: after one successful load hasLoaded is true, so refreshFavorites(false) returns
        // here while refreshFavorites(true) goes on.
        if (!forceRefresh && !isLoadMore && current.hasLoaded) return

        // This is set before launching, so a second call made before the coroutine runs hits the
        // isLoading guard instead of sending a duplicate request.
        favoritesPage = current.copy(isLoading = true)
        _favoritesState.value = _favoritesState.value.withFavoritesLoadState(isLoadMore = isLoadMore)
        viewModelScope.launch {
            runCatching {
                // takeIf turns both cursors into null on a refresh, so a refresh never sends the
                // stored cursor.
                val response = FavoriteRepository.fetchFavorites(
                    contentType = 4,
                    cursorTime = current.nextCursorTime?.takeIf { isLoadMore },
                    cursorId = current.nextCursorId?.takeIf { isLoadMore }
                )
                val latestRecords = favoritesPage.records
                // Merge and mapping share one block, so the raw records and the cards come from
                // the same merged list.
                val mergedRecords = withContext(computationDispatcher) {
                    // The merge starts from the favoritesPage records as they are when the response
                    // arrives, so changes applied while the request was in flight are kept.
                    val merged = mergeFavoriteRecords(latestRecords, response.records, isRefresh = !isLoadMore)
                    merged to merged.toFavoriteDramas()
                }
                val (rawRecords, mapped) = mergedRecords
                // The page is rebuilt rather than copied. The cursor and hasMore come from this
                // response, and isLoading returns to false so the next call passes the guard.
                favoritesPage = CollectionPageState(
                    records = rawRecords,
                    hasLoaded = true,
                    isLoading = false,
                    hasMore = response.hasNextPage(),
                    nextCursorTime = response.nextCursorTime,
                    nextCursorId = response.nextCursorId
                )
                // previous is read after the suspend points, so changes made to the UI state
                // during the request form the base of this copy, although items is replaced by
                // mapped. lastRefreshTime moves only on a refresh.
                val previous = _favoritesState.value
                _favoritesState.value = previous.copy(
                    items = mapped,
                    isRefreshing = false,
                    isLoadingMore = false,
                    hasLoaded = true,
                    hasMore = response.hasNextPage(),
                    lastRefreshTime = if (isLoadMore) previous.lastRefreshTime else System.currentTimeMillis(),
                    errorMessage = null
                )
            }.onFailure { t ->
                if (t is kotlin.coroutines.cancellation.CancellationException) throw t
                // Cancellation was rethrown just above, so clearing the ViewModel ends the
                // coroutine instead of being reported as a load error. Every other failure is
                // logged before the state is touched.
                CrashLogger.error(t)
                val previous = _favoritesState.value
                // hasMore keeps its old value on a failed load-more or when records exist.
                // Example: a first load that fails with no records sets hasMore to false, while a
                // failed load-more on a list of 20 leaves hasMore as it was. The cursor is not
                // touched, so a retry asks for the same page.
                favoritesPage = favoritesPage.copy(
                    hasLoaded = true,
                    isLoading = false,
                    hasMore = if (isLoadMore || favoritesPage.records.isNotEmpty()) favoritesPage.hasMore else false
                )
                _favoritesState.value = previous.copy(
                    isRefreshing = false,
                    isLoadingMore = false,
                    hasLoaded = true,
                    hasMore = if (isLoadMore || previous.items.isNotEmpty()) previous.hasMore else false,
                    errorMessage = t.message ?: "加载短剧收藏失败",
                )
                // The Toast repeats the errorMessage text and is sent only after both states are
                // written.
                _uiEvents.emit(UiEvent.Toast(t.message ?: "加载短剧收藏失败"))
            }
        }
    }

    /**
     * Same gate as refreshFavorites: false is a no-op once the tab has loaded.
     */
    fun refreshShortVideos(forceRefresh: Boolean) {
        loadShortVideoPage(forceRefresh = forceRefresh, isLoadMore = false)
    }

    /**
     * 拉取短视频收藏分页,并将收藏记录映射为短视频卡片 UI 模型后更新短视频列表状态。
     */
    private fun loadShortVideoPage(forceRefresh: Boolean, isLoadMore: Boolean) {
        // The flow matches loadFavoritesPage, but dramasPage carries the short-video cursor and
        // content type 1 is requested.
        val current = dramasPage
        if (current.isLoading) return
        if (!forceRefresh && !isLoadMore && current.hasLoaded) return

        dramasPage = current.copy(isLoading = true)
        _shortVideoState.value = _shortVideoState.value.withDramasLoadState(isLoadMore = isLoadMore)
        viewModelScope.launch {
            runCatching {
                val response = FavoriteRepository.fetchFavorites(
                    contentType = 1,
                    cursorTime = current.nextCursorTime?.takeIf { isLoadMore },
                    cursorId = current.nextCursorId?.takeIf { isLoadMore }
                )
                // Read again after the fetch returns, so records removed by applyShortVideoChange
                // during the request stay removed.
                val latestRecords = dramasPage.records
                val mergedRecords = withContext(computationDispatcher) {
                    val merged = mergeFavoriteRecords(latestRecords, response.records, isRefresh = !isLoadMore)
                    // The raw records are kept next to the cards because later events match on
                    // record.video ids.
                    merged to merged.toFavoriteVideos()
                }
                val (rawRecords, mapped) = mergedRecords
                dramasPage = CollectionPageState(
                    records = rawRecords,
                    hasLoaded = true,
                    isLoading = false,
                    hasMore = response.hasNextPage(),
                    nextCursorTime = response.nextCursorTime,
                    nextCursorId = response.nextCursorId
                )
                val previous = _shortVideoState.value
                _shortVideoState.value = previous.copy(
                    items = mapped,
                    isRefreshing = false,
                    isLoadingMore = false,
                    hasLoaded = true,
                    hasMore = response.hasNextPage(),
                    lastRefreshTime = if (isLoadMore) previous.lastRefreshTime else System.currentTimeMillis(),
                    errorMessage = null
                )
            }.onFailure { t ->
                if (t is kotlin.coroutines.cancellation.CancellationException) throw t
                CrashLogger.error(t)
                val previous = _shortVideoState.value
                // The same rule as the drama tab applies: an empty first load that fails sets
                // hasMore to false; otherwise hasMore is kept.
                dramasPage = dramasPage.copy(
                    hasLoaded = true,
                    isLoading = false,
                    hasMore = if (isLoadMore || dramasPage.records.isNotEmpty()) dramasPage.hasMore else false
                )
                _shortVideoState.value = previous.copy(
                    isRefreshing = false,
                    isLoadingMore = false,
                    hasLoaded = true,
                    hasMore = if (isLoadMore || previous.items.isNotEmpty()) previous.hasMore else false,
                    errorMessage = t.message ?: "加载短视频收藏失败",
                )
                _uiEvents.emit(UiEvent.Toast(t.message ?: "加载短视频收藏失败"))
            }
        }
    }

    /**
     * forceRefresh false returns at once when the moments tab has already loaded.
     */
    fun refreshMoments(forceRefresh: Boolean) {
        loadMomentPage(forceRefresh = forceRefresh, isLoadMore = false)
    }

    /**
     * 拉取动态收藏分页,并将收藏文章记录映射为动态内容 UI 模型后回写动态列表状态。
     */
    private fun loadMomentPage(forceRefresh: Boolean, isLoadMore: Boolean) {
        // Same flow for moments, using momentsPage and content type 2.
        val current = momentsPage
        if (current.isLoading) return
        if (!forceRefresh && !isLoadMore && current.hasLoaded) return

        momentsPage = current.copy(isLoading = true)
        _momentState.value = _momentState.value.withMomentsLoadState(isLoadMore = isLoadMore)
        viewModelScope.launch {
            runCatching {
                val response = FavoriteRepository.fetchFavorites(
                    contentType = 2,
                    cursorTime = current.nextCursorTime?.takeIf { isLoadMore },
                    cursorId = current.nextCursorId?.takeIf { isLoadMore }
                )
                // Fresh read after the request, so removals applied by applyMomentChange in the
                // meantime survive the merge.
                val latestRecords = momentsPage.records
                val mergedRecords = withContext(computationDispatcher) {
                    val merged = mergeFavoriteRecords(latestRecords, response.records, isRefresh = !isLoadMore)
                    // Moment cards come from toFavoriteArticles; the raw records stay in
                    // momentsPage for later id matching.
                    merged to merged.toFavoriteArticles()
                }
                val (rawRecords, mapped) = mergedRecords
                momentsPage = CollectionPageState(
                    records = rawRecords,
                    hasLoaded = true,
                    isLoading = false,
                    hasMore = response.hasNextPage(),
                    nextCursorTime = response.nextCursorTime,
                    nextCursorId = response.nextCursorId
                )
                val previous = _momentState.value
                _momentState.value = previous.copy(
                    items = mapped,
                    isRefreshing = false,
                    isLoadingMore = false,
                    hasLoaded = true,
                    hasMore = response.hasNextPage(),
                    lastRefreshTime = if (isLoadMore) previous.lastRefreshTime else System.currentTimeMillis(),
                    errorMessage = null
                )
            }.onFailure { t ->
                if (t is kotlin.coroutines.cancellation.CancellationException) throw t
                CrashLogger.error(t)
                val previous = _momentState.value
                // On failure the cursor and records are kept, and hasMore drops to false only when
                // a first load fails with nothing cached.
                momentsPage = momentsPage.copy(
                    hasLoaded = true,
                    isLoading = false,
                    hasMore = if (isLoadMore || momentsPage.records.isNotEmpty()) momentsPage.hasMore else false
                )
                _momentState.value = previous.copy(
                    isRefreshing = false,
                    isLoadingMore = false,
                    hasLoaded = true,
                    hasMore = if (isLoadMore || previous.items.isNotEmpty()) previous.hasMore else false,
                    errorMessage = t.message ?: "加载动态收藏失败",
                )
                _uiEvents.emit(UiEvent.Toast(t.message ?: "加载动态收藏失败"))
            }
        }
    }

    /**
     * favoritesPage is the drama cursor; the call is skipped unless isSubmittable passes.
     */
    fun loadMoreFavorites() {
        if (!favoritesPage.isSubmittable()) return
        loadFavoritesPage(forceRefresh = false, isLoadMore = true)
    }

    /**
     * 应用短剧资源共享状态变化,同步资源的点赞和收藏状态。
     *
     * 当资源发生删除、点赞或收藏变化时,同步更新到缓存和 UI 列表中。
     */
    private fun applyDramaChange(event: ContentState.Drama) {
        // items is captured once; the check at the end compares against it to decide whether to
        // publish.
        val items = _favoritesState.value.items
        // removed takes precedence: the record and the card are dropped and any liked or favorited
        // value in the same event is ignored. hasMore and the cursor are unchanged.
        if (event.removed) {
            favoritesPage = favoritesPage.copy(
                records = favoritesPage.records.filterNot { record ->
                    record.matchesContentId(event.contentId)
                }
            )
            _favoritesState.value = _favoritesState.value.copy(
                items = items.filterNot { it.matchesItemId(event.contentId) }
            )
            return
        }

        var working = items
        // A null liked or favorited means that field did not change.
        event.liked?.let { liked ->
            working = working.map { item ->
                if (item.matchesItemId(event.contentId)) item.copy(isLiked = liked) else item
            }
        }
        event.favorited?.let { favorited ->
            working = if (favorited) {
                working.map { item ->
                    if (item.matchesItemId(event.contentId)) item.copy(isCollected = true) else item
                }
            } else {
                // Un-collecting drops the entry from this list. Example: an event with liked =
                // true and favorited = false first marks the card liked and then removes it,
                // leaving the list one shorter.
                favoritesPage = favoritesPage.copy(
                    records = favoritesPage.records.filterNot { record ->
                        record.matchesContentId(event.contentId)
                    }
                )
                working.filterNot { it.matchesItemId(event.contentId) }
            }
        }
        // No write happens when no card matched, but favoritesPage may already have lost records
        // above.
        if (working != items) {
            _favoritesState.value = _favoritesState.value.copy(items = working)
        }
    }

    /**
     * 应用短视频共享状态变化,同步短视频的点赞和收藏状态。
     *
     * 当短视频发生删除、点赞或收藏变化时,同步更新到缓存和 UI 列表中。
     */
    private fun applyShortVideoChange(event: ContentState.ShortVideo) {
        val items = _shortVideoState.value.items
        if (event.removed) {
            // Records match through video?.id converted to a string, so a record without a video
            // never matches and is kept.
            dramasPage = dramasPage.copy(
                records = dramasPage.records.filterNot { record ->
                    record.video?.id?.toString() == event.contentId
                }
            )
            _shortVideoState.value = _shortVideoState.value.copy(
                items = items.filterNot { it.id == event.contentId }
            )
            return
        }

        var working = items
        // Only cards whose id equals contentId change; all others are passed through unchanged.
        event.liked?.let { liked ->
            working = working.map { item ->
                if (item.id == event.contentId) item.setLiked(liked) else item
            }
        }
        event.favorited?.let { favorited ->
            working = if (favorited) {
                working.map { item ->
                    if (item.id == event.contentId) item.setCollected(true) else item
                }
            } else {
                // The raw record has to go too, otherwise the next merge would rebuild the
                // un-collected card.
                dramasPage = dramasPage.copy(
                    records = dramasPage.records.filterNot { record ->
                        record.video?.id?.toString() == event.contentId
                    }
                )
                working.filterNot { it.id == event.contentId }
            }
        }
        if (working != items) {
            _shortVideoState.value = _shortVideoState.value.copy(items = working)
        }
    }

    /**
     * 应用动态共享状态变化,同步动态的点赞和收藏状态。
     *
     * 当动态发生删除、点赞或收藏变化时,同步更新到缓存和 UI 列表中。
     */
    private fun applyMomentChange(event: ContentState.Moment) {
        val items = _momentState.value.items
        if (event.removed) {
            // Records match through moment?.id as a string, and items match on id directly.
            momentsPage = momentsPage.copy(
                records = momentsPage.records.filterNot { record ->
                    record.moment?.id?.toString() == event.contentId
                }
            )
            _momentState.value = _momentState.value.copy(
                items = items.filterNot { it.id == event.contentId }
            )
            return
        }

        var working = items
        event.liked?.let { liked ->
            working = working.map { item ->
                if (item.id == event.contentId) item.setLiked(liked) else item
            }
        }
        // true only marks the card as collected. false removes it from both the records and the
        // list, as in the other two tabs.
        event.favorited?.let { favorited ->
            working = if (favorited) {
                working.map { item ->
                    if (item.id == event.contentId) item.setCollected(true) else item
                }
            } else {
                momentsPage = momentsPage.copy(
                    records = momentsPage.records.filterNot { record ->
                        record.moment?.id?.toString() == event.contentId
                    }
                )
                working.filterNot { it.id == event.contentId }
            }
        }
        // An event for content not in this list changes nothing here, so no state is emitted.
        if (working != items) {
            _momentState.value = _momentState.value.copy(items = working)
        }
    }

    companion object
}
