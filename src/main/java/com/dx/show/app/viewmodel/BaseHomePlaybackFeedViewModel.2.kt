package com.dx.show.app.viewmodel

import androidx.lifecycle.viewModelScope
import com.dx.show.app.core.util.PlayerStateMonitor
import com.dx.show.app.core.util.VideoPlayer2
import com.dx.show.app.data.model.entities.CursorPageVO
import com.dx.show.app.data.repository.ContentEventBus
import com.dx.show.app.data.repository.UploadEventHub
import app.logging.CrashLogger
import com.dx.show.app.model.FeedModels
import com.dx.show.core.base.vm.BaseViewModel
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * 播放列表页面 ViewModel 基类。
 */
internal abstract class BaseHomePlaybackFeedViewModel : BaseViewModel(), HistoryViewModel {
    /**
     * Serializes loads so a second call sees the busy flags set by the first and returns, instead
     * of starting a parallel fetch.
     */
    private val loadMutex = Mutex()
    private val itemIds = linkedSetOf<String>()
    private val mutableState = MutableStateFlow(ShortVideoFeedUiState())
    override val uiState: StateFlow<ShortVideoFeedUiState> = mutableState.asStateFlow()
    override var selection: VideoPlayer2.PlayerSnapshot = VideoPlayer2.PlayerSnapshot()

    init {
        observeFeedUpdates()
        observePlaybackEvents()
        observeNetworkChanges()
    }

    open override fun select(itemId: String) = Unit

    override fun loadMore() {
        loadFeed(isRefresh = true)
    }

    override fun refresh() {
        val state = mutableState.value
        if (!state.hasMore || state.isRefreshing || state.isLoadingMore) return
        loadFeed(isRefresh = false)
    }

    override fun ensureLoaded() {
        val state = mutableState.value
        if (state.hasLoaded || state.isRefreshing || state.isLoadingMore) return
        loadFeed(isRefresh = true, skipIfLoaded = true)
    }

    open fun reload() = ensureLoaded()

    protected open fun onPageLoaded(items: List<FeedModels.HomeFeedItem>, isRefresh: Boolean) = Unit

    protected open fun playItem(item: FeedModels.HomeFeedItem) {
        viewModelScope.launch { PlaybackFeedLoader.play(item, this@BaseHomePlaybackFeedViewModel) }
    }

    protected abstract suspend fun fetchPage(
        currentState: ShortVideoFeedUiState,
        isRefresh: Boolean,
    ): CursorPageVO<FeedModels.HomeFeedItem>

    /**
     * Builds the loaded state on a background dispatcher and retries when the state or the
     * excluded keys changed while it was being built.
     */
    private suspend fun buildLoadedState(
        page: CursorPageVO<FeedModels.HomeFeedItem>,
        isRefresh: Boolean,
    ): ShortVideoFeedUiState {
        while (true) {
            coroutineContext.ensureActive()
            val base = mutableState.value
            val excludedRecordKeys = itemIds.toSet()
            val state = withContext(Dispatchers.Default) {
                page.toLoadedState(base, isRefresh, excludedRecordKeys)
            }
            // Identity check: any replacement of the state while the page was built, even with
            // equal contents, forces a rebuild. The key check only compares sizes, so it catches
            // keys added or removed, not swapped.
            if (mutableState.value === base && excludedRecordKeys.size == itemIds.size) return state
        }
    }

    // Filters the page on a background dispatcher unless the monitor reports inactive.
    private suspend fun fetchPageIfNeeded(
        page: CursorPageVO<FeedModels.HomeFeedItem>,
    ): CursorPageVO<FeedModels.HomeFeedItem> {
        // When the monitor reports inactive, the page is kept whole, hidden records included.
        if (PlayerStateMonitor.isInactive()) return page
        return withContext(Dispatchers.Default) { page.dropHiddenRecords() }
    }

    private fun loadFeed(
        isRefresh: Boolean,
        skipIfLoaded: Boolean = false,
    ) {
        viewModelScope.launch {
            loadMutex.withLock {
                // Guards are rechecked under the lock because the callers' checks ran without it
                // and may be stale.
                val currentState = mutableState.value
                if (skipIfLoaded && currentState.hasLoaded) return@launch
                if (currentState.isRefreshing || currentState.isLoadingMore) return@launch
                if (!isRefresh && !currentState.hasMore) return@launch

                // Publishing the busy flag before the fetch makes overlapping calls return at the
                // guard above until this load ends.
                mutableState.value = if (isRefresh) {
                    currentState.copy(isRefreshing = true, errorMessage = null)
                } else {
                    currentState.copy(isLoadingMore = true, errorMessage = null)
                }

                try {
                    val rawPage = fetchPage(currentState, isRefresh)
                    val page = fetchPageIfNeeded(rawPage)
                    val nextState = buildLoadedState(page, isRefresh)
                    // Runs before the new state is published, so overrides see the page while the
                    // state still shows the load in progress.
                    onPageLoaded(page.records, isRefresh)
                    mutableState.value = nextState
                } catch (throwable: Throwable) {
                    // Cancellation is rethrown so a cancelled scope is not shown as a load error.
                    if (throwable is CancellationException) throw throwable
                    CrashLogger.error(throwable)
                    // Sets hasLoaded even on failure, so ensureLoaded and the network observer do
                    // not retry by themselves afterwards.
                    mutableState.value = mutableState.value.copy(
                        isRefreshing = false,
                        isLoadingMore = false,
                        hasLoaded = true,
                        errorMessage = throwable.message ?: "加载失败",
                    )
                }
            }
        }
    }

    private fun observePlaybackEvents() {
        viewModelScope.launch {
            ContentEventBus.events.collect { event ->
                if (event is PlaybackEvent) {
                    updateState { state -> state.applyPlayback(event) }
                }
            }
        }
    }

    private fun observeFeedUpdates() {
        viewModelScope.launch {
            UploadEventHub.events.collect { event ->
                when (event) {
                    is UploadEvent.VideoVisibilityChanged -> {
                        val state = mutableState.value
                        if (state.removeVideoLocally(event.videoId)) {
                            mutableState.value = state.salvageReducedPageIfNeeded()
                        }
                    }

                    is UploadEvent.VideoMetadataChanged -> {
                        updateState { state ->
                            state.copy(items = state.items.map(event.changedItemTransform))
                        }
                    }

                    UploadEvent.Succeeded -> reload()
                    else -> Unit
                }
            }
        }
    }

    private fun observeNetworkChanges() {
        viewModelScope.launch {
            // drop(1) skips the first emission, so only later changes to ready trigger a reload,
            // not the state at subscription.
            PlayerStateMonitor.readyFlow.drop(1).filter { ready -> ready }.collect {
                if (!mutableState.value.hasLoaded && !mutableState.value.isRefreshing) reload()
            }
        }
    }

    // Reruns the transform until the state was not replaced while it ran.
    private suspend fun updateState(transform: suspend (ShortVideoFeedUiState) -> ShortVideoFeedUiState) {
        while (true) {
            coroutineContext.ensureActive()
            val base = mutableState.value
            val state = transform(base)
            if (mutableState.value === base) {
                mutableState.value = state
                return
            }
        }
    }

}
