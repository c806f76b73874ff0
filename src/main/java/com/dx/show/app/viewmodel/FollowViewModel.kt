/*
 * Keeps the following feed for a short-video screen in one StateFlow and pages it from
 * ContentRepository with a time and id cursor. Two collectors started at construction keep it in
 * sync: content events patch the like, favorite and removed state of single items, and upload
 * events trigger a refresh once the feed has loaded. Page loads are gated so that only one refresh
 * or load-more runs at a time. Like toggles run under a per-item lock and are posted to the event
 * bus when the request succeeds.
 */
package com.dx.show.app.viewmodel

import androidx.lifecycle.viewModelScope
import app.model.ContentType
import com.dx.show.app.core.util.KeyedLockRunner
import com.dx.show.app.data.repository.ContentEventBus
import com.dx.show.app.data.repository.ContentRepository
import com.dx.show.app.data.repository.ContentState
import com.dx.show.app.data.repository.HomeRefreshEvent
import com.dx.show.app.data.repository.UploadEventHub
import app.logging.CrashLogger
import app.model.HomeFeedItem
import com.dx.show.app.viewmodel.ShortVideoFeedUiState as FeedState
import com.dx.show.core.base.vm.BaseViewModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class FollowViewModel : BaseViewModel() {

    private val mutableState = MutableStateFlow(FeedState())
    val state: StateFlow<FeedState> = mutableState.asStateFlow()

    private var loaded = false

    fun refresh() = loadPage(refresh = true)

    init {
        observeLogin()
        observeSource()
    }

    private fun observeSource() {
        viewModelScope.launch {
            ContentEventBus.events.collect { event ->
                when (event) {
                    is ContentState.ShortVideo -> {
                        if (event.removed) {
                            // A removal returns early, so any liked or favorited values carried by
                            // the same event are not applied.
                            mutableState.value = mutableState.value.removeItemAsync(event.contentId)
                            return@collect
                        }
                        event.liked?.let {
                            mutableState.value = mutableState.value.setLikedAsync(event.contentId, it)
                        }
                        event.favorited?.let {
                            mutableState.value = mutableState.value.setFavoritedAsync(event.contentId, it)
                        }
                    }
                    else -> {}
                }
            }
        }

    }

    private fun observeLogin() {
        viewModelScope.launch {
            UploadEventHub.events.collect { event ->
                when (event) {
                    is HomeRefreshEvent.ShortVideoRefreshEvent -> {
                        if (!event.shouldRefreshHome) return@collect
                        // An upload event that arrives before the first page has loaded is
                        // dropped, so these events never start the initial load.
                        if (!mutableState.value.hasLoaded) return@collect
                        refresh()
                    }
                    else -> Unit
                }
            }
        }

    }

    fun loadMore() {
        val current = mutableState.value
        // Load-more does nothing once hasMore is false, while refresh ignores hasMore.
        if (!current.hasMore) return
        loadPage(refresh = false)
    }

    fun reload() = refresh()

    fun loadPage(refresh: Boolean) {
        val current = mutableState.value
        if (current.isRefreshing || current.isLoadingMore) return
        viewModelScope.launch {
            val initial = mutableState.value
            // The flags are checked again inside the coroutine because the state may have changed
            // between the call and the start of the coroutine.
            if (initial.isRefreshing || initial.isLoadingMore) return@launch
            mutableState.value = if (refresh) initial.copy(isRefreshing = true, errorMessage = null)
            else initial.copy(isLoadingMore = true, errorMessage = null)
            try {
                // A refresh passes null cursors to start from the top, and a load-more continues
                // from the cursor stored in the state.
                val page = ContentRepository.fetchFollowingFeed(
                    cursorTime = if (refresh) null else initial.nextCursorTime,
                    cursorId = if (refresh) null else initial.nextCursorId
                )
                loaded = true
                // The page is merged into the latest state rather than into initial, so event-bus
                // patches made during the fetch are kept.
                mutableState.value = mutableState.value.mergePage(page, refresh)
            } catch (error: Throwable) {
                // Cancellation is rethrown, so a cleared view model stops the coroutine without
                // logging it or showing an error.
                if (error is CancellationException) throw error
                CrashLogger.error(error)
                loaded = true
                // Both loading flags are cleared on failure, so later refresh or loadMore calls
                // are not blocked by the gate.
                mutableState.value = mutableState.value.copy(
                    isRefreshing = false,
                    isLoadingMore = false,
                    hasLoaded = true,
                    errorMessage = error.message ?: "加载失败"
                )
            }
        }
    }

    fun onItemAction(item: HomeFeedItem) {
        viewModelScope.launch {
            // The lock, keyed by content type and id, serialises rapid taps on the same item, so
            // each toggle reads the result of the previous one.
            KeyedLockRunner.withKeyedLock(ContentType.SHORT_VIDEO, item.id) {
                // The latest copy of the item is taken from the list, and the passed item is used
                // only when its id is no longer there.
                val current = withContext(Dispatchers.Default) { mutableState.value.items.firstOrNull { it.id == item.id } ?: item }
                // Items whose id is not a number are skipped without any change.
                val contentId = current.id.toLongOrNull() ?: return@withKeyedLock
                val nextLiked = !current.isLiked
                // Optimistic update; restored to the previous item if the request fails.
                mutableState.value = mutableState.value.setLikedAsync(current.id, nextLiked)
                try {
                    ContentRepository.toggleShortVideoLike(contentId, nextLiked)
                    // Other collectors, including observeSource here, receive this state, and it
                    // matches the optimistic value already set.
                    ContentEventBus.postLikeState(contentId, nextLiked)
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Exception) {
                    CrashLogger.error(error)
                    mutableState.value = mutableState.value.replaceItemAsync(item = current)
                }
            }
        }
    }
}
