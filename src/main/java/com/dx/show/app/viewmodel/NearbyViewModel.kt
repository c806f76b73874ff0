/*
 * Keeps the nearby short-video feed as a StateFlow and updates it from three sources: paged loads,
 * like taps, and short-video events from a shared content bus. Each page request reads its cursor
 * from the current state and merges the returned page back in. The busy flags let only one load
 * run at a time. Like taps change the item in state first, under a per-item lock, and put the old
 * copy back if the repository call fails.
 */
package com.dx.show.app.viewmodel

import androidx.lifecycle.viewModelScope
import app.logging.CrashLogger
import app.model.HomeFeedItem
import app.model.ContentType
import com.dx.show.app.core.util.KeyedLockRunner
import com.dx.show.app.data.repository.ContentEventBus
import com.dx.show.app.data.repository.ContentRepository
import com.dx.show.app.data.repository.ContentState
import com.dx.show.core.base.vm.BaseViewModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 附近视频 ViewModel
 */
class NearbyViewModel : BaseViewModel() {

    private val mutableState = MutableStateFlow(ShortVideoFeedUiState())
    val state: StateFlow<ShortVideoFeedUiState> = mutableState.asStateFlow()
    private var hasLoaded = false

    init {
        // Bus collection starts at construction and runs for the life of viewModelScope, before
        // any page is fetched.
        observeUpdates()
    }

    fun refresh() = fetchPage(refresh = true)

    fun loadMore() {
        if (!mutableState.value.hasMore) return
        fetchPage(refresh = false)
    }

    fun onRefresh() = refresh()

    fun onItemClicked(item: HomeFeedItem) {
        viewModelScope.launch {
            // The lock, keyed by content type and item id, makes quick repeated taps on one item
            // run in turn, so each toggle reads the state the previous one left.
            KeyedLockRunner.instance.withKeyedLock(ContentType.SHORT_VIDEO, item.id) {
                // Prefer the copy held in the current state, falling back to the given item
                val current = withContext(Dispatchers.Default) {
                    mutableState.value.items.firstOrNull { it.id == item.id } ?: item
                }
                // An id that doesn't parse as a number can't be sent to the repository, so the tap
                // is dropped without touching state.
                val videoId = current.id.toLongOrNull() ?: return@withKeyedLock
                val next = !current.isLiked
                // The new value shows before the network call, e.g. isLiked false gives next true
                // right away.
                mutableState.value = mutableState.value.setLikedAsync(current.id, next)
                try {
                    ContentRepository.toggleShortVideoLike(videoId, next)
                    ContentEventBus.postLikeState(videoId, next)
                } catch (error: CancellationException) {
                    // Rethrown so that cancelling the coroutine is neither logged nor rolled back
                    // as a failure.
                    throw error
                } catch (error: Exception) {
                    CrashLogger.error(error)
                    // Rollback restores the copy taken before the tap.
                    mutableState.value = mutableState.value.replaceItemAsync(current)
                }
            }
        }
    }

    private fun fetchPage(refresh: Boolean) {
        val snapshot = mutableState.value
        if (snapshot.isRefreshing || snapshot.isLoadingMore) return

        viewModelScope.launch {
            val current = mutableState.value
            // Checked again inside the coroutine because another load may have set a busy flag
            // before this one started.
            if (current.isRefreshing || current.isLoadingMore) return@launch
            mutableState.value = if (refresh) {
                current.copy(isRefreshing = true, errorMessage = null)
            } else {
                current.copy(isLoadingMore = true, errorMessage = null)
            }

            try {
                // A refresh sends null cursors to get the first page, while load-more carries on
                // from the cursor left by the last merge.
                val cursorTime = if (refresh) null else current.nextCursorTime
                val cursorId = if (refresh) null else current.nextCursorId
                val page = ContentRepository.fetchRecommendFeed(cursorTime = cursorTime, cursorId = cursorId)
                hasLoaded = true
                mutableState.value = mutableState.value.mergePage(page, refresh)
            } catch (error: Throwable) {
                if (error is CancellationException) throw error
                CrashLogger.error(error)
                hasLoaded = true
                // Both busy flags are cleared so later loads aren't blocked, and a default message
                // is used when the error has none.
                mutableState.value = mutableState.value.copy(
                    isRefreshing = false,
                    isLoadingMore = false,
                    hasLoaded = true,
                    errorMessage = error.message ?: "加载失败"
                )
            }
        }
    }

    private fun observeUpdates() {
        viewModelScope.launch {
            ContentEventBus.events.collect { event ->
                val update = event as? ContentState.ShortVideo ?: return@collect
                when {
                    // Removal wins, so liked or favorited values on a removed update are not
                    // applied.
                    update.removed -> {
                        mutableState.value = mutableState.value.removeItemAsync(update.contentId)
                    }
                    else -> {
                        update.liked?.let {
                            mutableState.value = mutableState.value.setLikedAsync(update.contentId, it)
                        }
                        update.favorited?.let {
                            mutableState.value = mutableState.value.setFavoritedAsync(update.contentId, it)
                        }
                    }
                }
            }
        }
    }
}
