/*
 * Drives a paged playback feed held in one StateFlow. The refresh, loadMore and ensureLoaded calls
 * launch loads that a mutex runs one at a time. Each load fetches a page from the subclass, drops
 * drama and special items unless the player monitor reports inactive, and merges the page into the
 * state. Observers started at construction fold content events into items, pass upload events to a
 * collector, and reload once the monitor turns ready if nothing has loaded. State writes use
 * identity-checked retry loops, so anything built on a stale snapshot is built again. Like toggles
 * update the list first and revert it if saving fails.
 */
package com.dx.show.app.viewmodel

import androidx.lifecycle.viewModelScope
import app.model.ContentType
import com.dx.show.app.core.util.mergeById
import com.dx.show.app.core.util.applyCounts
import com.dx.show.app.core.util.setCollected
import com.dx.show.app.core.util.setCommentCount
import com.dx.show.app.core.util.setLiked
import com.dx.show.app.data.repository.ContentState
import com.dx.show.app.core.util.KeyedLockRunner
import com.dx.show.app.data.repository.ContentEventBus
import com.dx.show.app.data.repository.ContentRepository
import app.logging.CrashLogger
import app.model.HomeFeedItem
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.dx.show.app.core.util.PlayerStateMonitor
import com.dx.show.app.core.util.VideoPlayerManager
import com.dx.show.app.data.model.entities.CursorPageVO
import com.dx.show.app.data.repository.UploadEventHub
import com.dx.show.core.base.vm.BaseViewModel
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 播放列表页面 ViewModel 基类。
 */
abstract class BaseHomePlaybackFeedViewModel : BaseViewModel(), HistoryViewModel {
    private val loadMutex = Mutex()
    /**
     * Ids of items removed through content events. Every later page is filtered against this set,
     * and buildLoadedState treats a change in its size as a reason to build again.
     */
    internal val itemIds = linkedSetOf<String>()
    internal val mutableState = MutableStateFlow(ShortVideoFeedUiState())
    override val uiState: StateFlow<ShortVideoFeedUiState> = mutableState.asStateFlow()
    override var selection: VideoPlayerManager.PlayerSnapshot = VideoPlayerManager.PlayerSnapshot()

    /**
     * The observers run in viewModelScope, so they stop when the ViewModel is cleared.
     */
    init {
        observeFeedUpdates()
        observePlaybackEvents()
        observeNetworkChanges()
    }

    /**
     * No-op by default. playItem routes through it, so an override here also receives items
     * started by playItem.
     */
    override fun selectItem(itemId: String) = Unit

    override fun loadMore() {
        val state = mutableState.value
        // This early check only avoids launching a coroutine. loadFeed checks again under the
        // mutex, because another load may start or finish before this one gets the lock.
        if (!state.hasMore || state.isRefreshing || state.isLoadingMore) return
        loadFeed(isRefresh = false)
    }

    override fun refresh() {
        loadFeed(isRefresh = true)
    }

    override fun ensureLoaded() {
        val state = mutableState.value
        if (state.hasLoaded || state.isRefreshing || state.isLoadingMore) return
        // With skipIfLoaded, a queued load gives up if another refresh finished while it waited
        // for the mutex.
        loadFeed(isRefresh = true, skipIfLoaded = true)
    }

    open fun reload() = ensureLoaded()

    protected open fun onPageLoaded(items: List<HomeFeedItem>, isRefresh: Boolean) = Unit

    protected open fun playItem(item: HomeFeedItem) {
        selectItem(item.id)
    }

    /**
     * Gets the state captured before the loading flag is set, so its cursor fields are those of
     * the last finished page.
     */
    protected abstract suspend fun fetchPage(
        currentState: ShortVideoFeedUiState,
        isRefresh: Boolean,
    ): CursorPageVO<HomeFeedItem>

    /**
     * Builds the loaded state on a background dispatcher and retries when the state or the
     * excluded keys changed while it was being built.
     */
    private suspend fun buildLoadedState(
        page: CursorPageVO<HomeFeedItem>,
        isRefresh: Boolean,
    ): ShortVideoFeedUiState {
        while (true) {
            coroutineContext.ensureActive()
            val base = mutableState.value
            val excludedRecordKeys = itemIds.toSet()
            val state = withContext(Dispatchers.Default) {
                buildPageState(page, base, isRefresh, excludedRecordKeys)
            }
            // Any write to mutableState replaces the instance, and a removal grows itemIds. Either
            // change means the built items could bring back a removed item or drop a change, so
            // the loop builds again from the new snapshot.
            if (mutableState.value === base && excludedRecordKeys.size == itemIds.size) return state
        }
    }

    // Filters the page on a background dispatcher unless the monitor reports inactive.
    private suspend fun fetchPageIfNeeded(
        page: CursorPageVO<HomeFeedItem>,
    ): CursorPageVO<HomeFeedItem> {
        // When the monitor reports inactive, the page passes through unfiltered.
        if (PlayerStateMonitor.isInactive()) return page
        return withContext(Dispatchers.Default) { page.copy(records = page.records.filterNot { it.isDramaFeed || it.isSpecialContent }) }
    }

    private fun loadFeed(
        isRefresh: Boolean,
        skipIfLoaded: Boolean = false,
    ) {
        viewModelScope.launch {
            loadMutex.withLock {
                val currentState = mutableState.value
                if (skipIfLoaded && currentState.hasLoaded) return@launch
                if (currentState.isRefreshing || currentState.isLoadingMore) return@launch
                if (!isRefresh && !currentState.hasMore) return@launch

                // The flag set here makes the guards above reject overlapping loads. It is cleared
                // either by nextState or by the catch block.
                mutableState.value = if (isRefresh) {
                    currentState.copy(isRefreshing = true, errorMessage = null)
                } else {
                    currentState.copy(isLoadingMore = true, errorMessage = null)
                }

                try {
                    val rawPage = fetchPage(currentState, isRefresh)
                    val page = fetchPageIfNeeded(rawPage)
                    val nextState = buildLoadedState(page, isRefresh)
                    // The hook gets the filtered records before the new state is published.
                    onPageLoaded(page.records, isRefresh)
                    mutableState.value = nextState
                } catch (throwable: Throwable) {
                    // Cancellation is rethrown so that it is not shown as a load error.
                    if (throwable is CancellationException) throw throwable
                    CrashLogger.error(throwable)
                    // hasLoaded is set even on failure, so ensureLoaded and the readiness observer
                    // do not retry. Only refresh, or loadMore while hasMore holds, loads again.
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
                updateState { state -> state.applyContentEvent(event) }
            }
        }
    }

    private fun observeFeedUpdates() {
        viewModelScope.launch {
            UploadEventHub.events.collect(FeedUpdateCollector(this@BaseHomePlaybackFeedViewModel))
        }
    }

    private fun observeNetworkChanges() {
        viewModelScope.launch {
            // drop(1) skips the first value the flow delivers, so only a later change to ready can
            // trigger a reload. The reload runs only while no load has finished and no refresh is
            // running.
            PlayerStateMonitor.readyFlow.drop(1).filter { ready -> ready }.collect {
                if (!mutableState.value.hasLoaded && !mutableState.value.isRefreshing) reload()
            }
        }
    }

    // Reruns the transform until the state was not replaced while it ran.
    internal suspend fun updateState(transform: suspend (ShortVideoFeedUiState) -> ShortVideoFeedUiState) {
        while (true) {
            coroutineContext.ensureActive()
            val base = mutableState.value
            val state = transform(base)
            // A state replaced by another writer while the transform ran makes the loop run the
            // transform again on the newer value.
            if (mutableState.value === base) {
                mutableState.value = state
                return
            }
        }
    }


    /** The state after a page: a refresh replaces the items, a later page appends the new ones. */
    private fun buildPageState(
        page: CursorPageVO<HomeFeedItem>,
        base: ShortVideoFeedUiState,
        isRefresh: Boolean,
        excludedRecordKeys: Set<String>,
    ): ShortVideoFeedUiState {
        // Example: with itemIds {x}, a page [b, c, x] yields incoming [b, c].
        val incoming = page.records.filterNot { it.id in excludedRecordKeys }
        // A refresh keeps the first copy of each id, so [a, b, a] becomes [a, b]. A later page is
        // combined with the current items through mergeById, keyed on id.
        val items = if (isRefresh) incoming.distinctBy { it.id } else base.items.mergeById(incoming) { it.id }
        return base.copy(
            items = items,
            isRefreshing = false,
            isLoadingMore = false,
            hasMore = page.hasNext,
            nextCursorTime = page.nextCursorTime,
            nextCursorId = page.nextCursorId,
            nextCursor = page.nextCursor,
            lastRefreshTime = if (isRefresh) System.currentTimeMillis() else base.lastRefreshTime,
            hasLoaded = true,
            errorMessage = null,
        )
    }

    /** Applies a change posted for one item (like, favourite, counts, removal) to the list. */
    private fun ShortVideoFeedUiState.applyContentEvent(event: ContentState): ShortVideoFeedUiState {
        // An event for an id not in the list returns this same instance, so nothing changes.
        if (items.none { it.id == event.contentId }) return this
        if (event.removed) {
            // Recording the id keeps it out of pages that arrive later.
            itemIds.add(event.contentId)
            return copy(items = items.filterNot { it.id == event.contentId })
        }
        return copy(items = items.map { item ->
            if (item.id != event.contentId) return@map item
            // Each field is applied only when present: counts (for short-video events only), then
            // comment count, liked and favourite. A null field leaves the item unchanged.
            item.let { current -> (event as? ContentState.ShortVideo)?.counts?.let(current::applyCounts) ?: current }
                .let { current -> event.commentCount?.let(current::setCommentCount) ?: current }
                .let { current -> event.liked?.let(current::setLiked) ?: current }
                .let { current -> event.favorited?.let(current::setCollected) ?: current }
        })
    }

}

internal fun BaseHomePlaybackFeedViewModel.toggleShortVideoLike(item: HomeFeedItem) {
    viewModelScope.launch {
        // The lock keyed by type and id makes repeated taps on one item run one after another, so
        // each toggle starts from the previous one's result.
        KeyedLockRunner.withKeyedLock(ContentType.SHORT_VIDEO, item.id) {
            loadPlaybackState(item)
        }
    }
}

private suspend fun BaseHomePlaybackFeedViewModel.loadPlaybackState(item: HomeFeedItem) {
    val loaded = withContext(Dispatchers.Default) { FindItemAction(this@loadPlaybackState, item).invoke(this) }
    // A non-numeric id ends the toggle without any change.
    val itemId = loaded.id.toLongOrNull() ?: return
    // The target is the opposite of the current flag, so a liked item gets unliked.
    val shouldSave = !loaded.isLiked
    // Update the state first, then persist; revert the state if persisting fails.
    updateState { state -> state.withLiked(loaded.id, shouldSave) }

    try {
        // Saving happens after the list already shows the new flag. The bus post runs only after a
        // successful save.
        ContentRepository.toggleShortVideoLike(itemId, shouldSave)
        ContentEventBus.postLikeState(itemId, shouldSave)
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        CrashLogger.error(error)
        // Restores the flag that was read before the toggle.
        updateState { state -> state.withLiked(loaded.id, loaded.isLiked) }
    }
}

/** The item [itemId] shown as liked or not. */
private fun ShortVideoFeedUiState.withLiked(itemId: String, liked: Boolean): ShortVideoFeedUiState =
    copy(items = items.map { if (it.id == itemId) it.setLiked(liked) else it })
