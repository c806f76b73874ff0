/*
 * Drives three paginated watch-history tabs (drama, video and dynamic), each with a loader that
 * fetches a page from HistoryRepository, merges it with the records already held, builds list
 * sections off the main thread and publishes the result. Each tab keeps two pieces of state: a
 * private HistoryPageState with raw records, cursors and the in-flight flag, and a public
 * StateFlow of UI state that the screen observes. The refresh and load-more entry points route
 * into the loaders. The loaders drop a call while a load is running, and for a plain refresh they
 * also drop it once the tab has loaded. A failure keeps the previous items, records an error
 * message and pushes a toast through a one-shot event flow.
 */
package com.dx.show.app.viewmodel

import androidx.lifecycle.viewModelScope
import com.dx.show.app.core.util.toArticleSections
import com.dx.show.app.core.util.toDramaSections
import com.dx.show.app.core.util.toVideoSections
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.repository.HistoryRepository
import com.dx.show.core.base.vm.BaseViewModel
import java.util.concurrent.CancellationException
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
import app.model.ListRow

/**
 * The dispatcher used for merging and section building is a constructor parameter that defaults to
 * Dispatchers.Default.
 */
class MineHistoryViewModel(
    private val computationDispatcher: CoroutineDispatcher = Dispatchers.Default
) : BaseViewModel() {

    /**
     * One-off messages for the screen, kept apart from the state flows so they go to current
     * collectors and are not replayed to later ones.
     */
    sealed interface UiEvent {
        data class Toast(
            val message: String,
            val type: ToastType = ToastType.Confirmation
        ) : UiEvent
    }

    private val _videoState = MutableStateFlow(MineHistoryShortVideoUiState())
    val videoStateFlow: StateFlow<MineHistoryShortVideoUiState> = _videoState.asStateFlow()

    private val _videoItems = MutableStateFlow<List<ListRow>>(emptyList())
    val videoItems: StateFlow<List<ListRow>> = _videoItems.asStateFlow()

    private val _dynamicState = MutableStateFlow(MineHistorySocialUiState())
    val dynamicStateFlow: StateFlow<MineHistorySocialUiState> = _dynamicState.asStateFlow()

    private val _dramaState = MutableStateFlow(MineHistoryShortDramaUiState())
    val dramaStateFlow: StateFlow<MineHistoryShortDramaUiState> = _dramaState.asStateFlow()

    /**
     * With no replay, an event emitted while nobody collects is lost; the extra buffer of four
     * lets emit return at once while up to four events wait for slow collectors.
     */
    private val _events = MutableSharedFlow<UiEvent>(extraBufferCapacity = 4)
    val events: SharedFlow<UiEvent> = _events.asSharedFlow()

    /**
     * Per-tab paging bookkeeping, replaced by the loaders from viewModelScope, which runs on the
     * main thread; the UI StateFlows mirror parts of it.
     */
    private var videoPage = HistoryPageState()

    private var dynamicPage = HistoryPageState()

    private var dramaPage = HistoryPageState()

    /**
     * Passing forceRefresh = true bypasses the already-loaded check in loadDrama, so a forced
     * refresh reloads while a plain one only loads the first time.
     */
    fun refreshDrama(forceRefresh: Boolean = false) {
        loadDrama(forceRefresh = forceRefresh, isLoadMore = false)
    }

    /**
     * Returns early when the page state reports no further page, so a call near the end of the
     * list does nothing.
     */
    fun loadMoreDrama() {
        if (!dramaPage.canLoadMore()) return
        loadDrama(forceRefresh = false, isLoadMore = true)
    }

    fun refreshVideo(forceRefresh: Boolean = false) {
        loadVideo(forceRefresh = forceRefresh, isLoadMore = false)
    }

    fun loadMoreVideo() {
        if (!videoPage.canLoadMore()) return
        loadVideo(forceRefresh = false, isLoadMore = true)
    }

    fun refreshDynamic(forceRefresh: Boolean = false) {
        loadDynamic(forceRefresh = forceRefresh, isLoadMore = false)
    }

    fun loadMoreDynamic() {
        if (!dynamicPage.canLoadMore()) return
        loadDynamic(forceRefresh = false, isLoadMore = true)
    }

    fun loadDrama(
        forceRefresh: Boolean,
        isLoadMore: Boolean
    ) {
        // The snapshot is taken before launching. Because isLoading blocks any other drama load
        // until this one finishes, its records and cursors are still current when the coroutine
        // merges against them.
        val pageState = dramaPage
        // Skip if a load is running, or if this is a non-forced refresh of a tab already loaded;
        // for example, refreshDrama() after a successful load returns here, while
        // refreshDrama(true) continues.
        if (pageState.isLoading || (!forceRefresh && !isLoadMore && pageState.hasLoaded)) return

        // Set before launch so that a second call made before the coroutine runs is rejected by
        // the check above.
        dramaPage = pageState.copy(isLoading = true)
        _dramaState.value = _dramaState.value.applyHistoryLoadFlags(isLoadMore)
        viewModelScope.launch {
            // runCatching also catches coroutine cancellation, so the failure handler rethrows
            // CancellationException to let the scope cancel normally instead of showing an error.
            runCatching {
                // takeIf yields the cursor only for load-more; a refresh sends null cursors and so
                // asks for the first page.
                val result = HistoryRepository.fetchHistory(
                    contentType = 4,
                    cursorId = pageState.nextCursorId.takeIf { isLoadMore },
                    cursorTime = pageState.nextCursorTime.takeIf { isLoadMore }
                )
                // Merging and section building run on computationDispatcher and come back as a
                // pair, so the page state and the UI state are built from the same merged list.
                val (merged, sections) = withContext(computationDispatcher) {
                    val merged = dedupeAndMergeRecords(pageState.records, result.records, isRefresh = !isLoadMore)
                    merged to merged.toDramaSections()
                }
                // Replaced wholesale on success, which also clears isLoading and stores the
                // cursors the next load-more will send.
                dramaPage = HistoryPageState(
                    records = merged,
                    hasLoaded = true,
                    isLoading = false,
                    hasMore = result.canLoadMoreCursor(),
                    nextCursorTime = result.nextCursorTime,
                    nextCursorId = result.nextCursorId
                )
                // lastRefreshTime moves only on a refresh; a load-more keeps the time of the last
                // full refresh.
                _dramaState.value = _dramaState.value.copy(
                    items = sections,
                    isRefreshing = false,
                    isLoadingMore = false,
                    hasLoaded = true,
                    hasMore = result.canLoadMoreCursor(),
                    lastRefreshTime = if (!isLoadMore) System.currentTimeMillis() else _dramaState.value.lastRefreshTime,
                    errorMessage = null
                )
            }.onFailure { throwable ->
                if (throwable is CancellationException) throw throwable
                CrashLogger.w(throwable)
                val currentState = _dramaState.value
                // The existing hasMore is kept when this was a load-more or records remain. For
                // example, a first drama load that fails with zero records sets hasMore to false
                // here and in the UI state below.
                dramaPage = dramaPage.copy(
                    hasLoaded = true,
                    isLoading = false,
                    hasMore = if (isLoadMore || dramaPage.records.isNotEmpty()) dramaPage.hasMore else false
                )
                // Same rule, judged on the visible items rather than the raw records.
                val hasMore = if (isLoadMore || currentState.items.isNotEmpty()) {
                    currentState.hasMore
                } else {
                    false
                }
                // The exception's own message is preferred; the fixed text is used only when it
                // has none.
                val message = throwable.message ?: "加载短剧观看历史失败"
                // Items are left untouched, so a failed load-more keeps the rows already shown.
                _dramaState.value = currentState.copy(
                    isRefreshing = false,
                    isLoadingMore = false,
                    hasLoaded = true,
                    hasMore = hasMore,
                    errorMessage = message
                )
                // emit may suspend here if the buffer is full with active collectors; the failed
                // state has already been published by then.
                _events.emit(UiEvent.Toast(message))
            }
        }
    }

    /**
     * Same flow as loadDrama, but for content type 1, building video sections.
     */
    fun loadVideo(
        forceRefresh: Boolean,
        isLoadMore: Boolean
    ) {
        val pageState = videoPage
        if (pageState.isLoading || (!forceRefresh && !isLoadMore && pageState.hasLoaded)) return

        videoPage = pageState.copy(isLoading = true)
        // Marks the load in the UI state through applyCollectionLoadFlags, unlike the drama
        // loader.
        _videoState.value = _videoState.value.applyCollectionLoadFlags(isLoadMore)
        viewModelScope.launch {
            runCatching {
                val result = HistoryRepository.fetchHistory(
                    contentType = 1,
                    cursorId = pageState.nextCursorId.takeIf { isLoadMore },
                    cursorTime = pageState.nextCursorTime.takeIf { isLoadMore }
                )
                val (merged, sections) = withContext(computationDispatcher) {
                    val merged = dedupeAndMergeRecords(pageState.records, result.records, isRefresh = !isLoadMore)
                    merged to merged.toVideoSections()
                }
                videoPage = HistoryPageState(
                    records = merged,
                    hasLoaded = true,
                    isLoading = false,
                    hasMore = result.canLoadMoreCursor(),
                    nextCursorTime = result.nextCursorTime,
                    nextCursorId = result.nextCursorId
                )
                // The cursors are copied into the UI state as well as into videoPage; the next
                // load-more reads them from videoPage, not from this state.
                _videoState.value = _videoState.value.copy(
                    items = sections,
                    isRefreshing = false,
                    isLoadingMore = false,
                    hasLoaded = true,
                    hasMore = result.canLoadMoreCursor(),
                    nextCursorTime = result.nextCursorTime,
                    nextCursorId = result.nextCursorId,
                    lastRefreshTime = if (!isLoadMore) System.currentTimeMillis() else _videoState.value.lastRefreshTime,
                    errorMessage = null
                )
            }.onFailure { throwable ->
                if (throwable is CancellationException) throw throwable
                CrashLogger.w(throwable)
                val currentState = _videoState.value
                videoPage = videoPage.copy(
                    hasLoaded = true,
                    isLoading = false,
                    hasMore = if (isLoadMore || videoPage.records.isNotEmpty()) videoPage.hasMore else false
                )
                val hasMore = if (isLoadMore || currentState.items.isNotEmpty()) {
                    currentState.hasMore
                } else {
                    false
                }
                val message = throwable.message ?: "加载短视频观看历史失败"
                _videoState.value = currentState.copy(
                    isRefreshing = false,
                    isLoadingMore = false,
                    hasLoaded = true,
                    hasMore = hasMore,
                    errorMessage = message
                )
                _events.emit(UiEvent.Toast(message))
            }
        }
    }

    /**
     * Same flow as loadDrama, but for content type 2, building article sections.
     */
    fun loadDynamic(
        forceRefresh: Boolean,
        isLoadMore: Boolean
    ) {
        val pageState = dynamicPage
        if (pageState.isLoading || (!forceRefresh && !isLoadMore && pageState.hasLoaded)) return

        dynamicPage = pageState.copy(isLoading = true)
        // Marks the load in the UI state through applyCursorLoadFlags.
        _dynamicState.value = _dynamicState.value.applyCursorLoadFlags(isLoadMore)
        viewModelScope.launch {
            runCatching {
                val result = HistoryRepository.fetchHistory(
                    contentType = 2,
                    cursorId = pageState.nextCursorId.takeIf { isLoadMore },
                    cursorTime = pageState.nextCursorTime.takeIf { isLoadMore }
                )
                val (merged, sections) = withContext(computationDispatcher) {
                    val merged = dedupeAndMergeRecords(pageState.records, result.records, isRefresh = !isLoadMore)
                    merged to merged.toArticleSections()
                }
                dynamicPage = HistoryPageState(
                    records = merged,
                    hasLoaded = true,
                    isLoading = false,
                    hasMore = result.canLoadMoreCursor(),
                    nextCursorTime = result.nextCursorTime,
                    nextCursorId = result.nextCursorId
                )
                _dynamicState.value = _dynamicState.value.copy(
                    items = sections,
                    isRefreshing = false,
                    isLoadingMore = false,
                    hasLoaded = true,
                    hasMore = result.canLoadMoreCursor(),
                    lastRefreshTime = if (!isLoadMore) System.currentTimeMillis() else _dynamicState.value.lastRefreshTime,
                    errorMessage = null
                )
            }.onFailure { throwable ->
                if (throwable is CancellationException) throw throwable
                CrashLogger.w(throwable)
                val currentState = _dynamicState.value
                dynamicPage = dynamicPage.copy(
                    hasLoaded = true,
                    isLoading = false,
                    hasMore = if (isLoadMore || dynamicPage.records.isNotEmpty()) dynamicPage.hasMore else false
                )
                val hasMore = if (isLoadMore || currentState.items.isNotEmpty()) {
                    currentState.hasMore
                } else {
                    false
                }
                val message = throwable.message ?: "加载动态观看历史失败"
                _dynamicState.value = currentState.copy(
                    isRefreshing = false,
                    isLoadingMore = false,
                    hasLoaded = true,
                    hasMore = hasMore,
                    errorMessage = message
                )
                _events.emit(UiEvent.Toast(message))
            }
        }
    }

    companion object
}
