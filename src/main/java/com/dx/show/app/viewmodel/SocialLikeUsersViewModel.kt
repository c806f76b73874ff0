/*
 * Drives a paged list of the users who liked one moment and lets the viewer follow or unfollow
 * each of them. switchMoment validates the id, resets state and triggers a refresh; loadLikeUsers
 * then fetches pages through ContentRepository using the cursor kept in the UI state, so a refresh
 * must come before loadMore. toggleFollow flips a user's followed flag in the shared state at once
 * and restores it if the request fails. Failures are reported both in uiState and as one-shot
 * toast events.
 */
package com.dx.show.app.viewmodel

import androidx.lifecycle.viewModelScope
import com.dx.show.app.core.util.hasMorePages
import com.dx.show.app.core.util.mergeById
import com.dx.show.app.data.repository.ContentRepository
import com.dx.show.core.base.vm.BaseViewModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.logging.CrashLogger as AppLogger
import app.model.FeedLikeUserItem as SocialLikeUserItem

class SocialLikeUsersViewModel : BaseViewModel() {
    private val mutableState = MutableStateFlow(
        SocialLikeUsersUiState()
    )
    /**
     * The extra buffer lets tryEmit from the non-suspending validation paths succeed while up to
     * four messages wait for a slow collector.
     */
    private val mutableEvents = MutableSharedFlow<FeedbackMessage>(extraBufferCapacity = 4)
    /**
     * Zero means no moment is selected yet; loadLikeUsers returns without fetching while the id is
     * zero or below.
     */
    private var momentId: Long = 0L
    /**
     * Holds only the most recently launched load, so switchMoment can cancel it before resetting.
     */
    private var loadJob: Job? = null

    // User ids whose follow request is still in flight
    private val pendingUserIds = mutableSetOf<String>()

    val uiState: StateFlow<SocialLikeUsersUiState> = mutableState.asStateFlow()
    val events: SharedFlow<FeedbackMessage> = mutableEvents.asSharedFlow()

    fun switchMoment(momentIdString: String) {
        val parsedMomentId = momentIdString.trim().toLongOrNull()
        if (parsedMomentId == null || parsedMomentId <= 0L) {
            mutableEvents.tryEmit(
                FeedbackMessage.Toast("\u52a8\u6001\u4fe1\u606f\u5f02\u5e38")
            )
            return
        }
        // Both success and failure set hasLoaded, so the same id after any finished load does
        // nothing; a new id, or the same id before a load has finished, restarts from scratch.
        if (momentId == parsedMomentId && mutableState.value.hasLoaded) {
            return
        }
        momentId = parsedMomentId
        // Cancelling first means a fetch for the previous moment is abandoned instead of finishing
        // into the new moment's state.
        loadJob?.cancel()
        // Clearing lets follow taps on the new list go through while old requests still run; their
        // finally blocks still remove their own ids.
        pendingUserIds.clear()
        mutableState.value = SocialLikeUsersUiState()
        refresh()
    }

    fun loadMore() {
        // Stops only once the last page reported no more data; loadLikeUsers adds its own busy
        // guard.
        if (!mutableState.value.hasMore) return
        loadLikeUsers(isRefresh = false)
    }

    fun refresh() {
        loadLikeUsers(isRefresh = true)
    }

    fun toggleFollow(item: SocialLikeUserItem) {
        val targetUserId = item.userId.toLongOrNull()
        if (targetUserId == null || targetUserId <= 0L) {
            mutableEvents.tryEmit(
                FeedbackMessage.Toast("\u7528\u6237\u4fe1\u606f\u5f02\u5e38")
            )
            return
        }
        // add returns false while a request for this user is still running, so repeated taps are
        // ignored until the finally block removes the id.
        if (!pendingUserIds.add(item.userId)) return

        // The flag is read from current state rather than the passed item, which may be a stale
        // snapshot: if item says followed=false but state already holds true, nextFollowed becomes
        // false.
        val latestItem = mutableState.value.items.firstOrNull { it.userId == item.userId }
        val previousFollowed = latestItem?.followed ?: item.followed
        val nextFollowed = !previousFollowed
        // Optimistic update, reverted if the request fails
        updateFollowedFlag(item.userId, nextFollowed)

        viewModelScope.launch {
            try {
                ContentRepository.updateFollowStatus(targetUserId, nextFollowed)
            } catch (error: Throwable) {
                // Cancellation is rethrown so leaving the screen neither reverts the flag nor
                // shows a toast.
                if (error is CancellationException) throw error
                AppLogger.w(error)
                updateFollowedFlag(item.userId, previousFollowed)
                // Uses the error's own message when present; otherwise the fallback text depends
                // on whether a follow or an unfollow failed.
                mutableEvents.emit(
                    FeedbackMessage.Toast(
                        error.message
                            ?: if (nextFollowed) "\u5173\u6ce8\u5931\u8d25" else "\u53d6\u6d88\u5173\u6ce8\u5931\u8d25"
                    )
                )
            } finally {
                // Runs on success, failure and cancellation, so the user never stays locked out of
                // further taps.
                pendingUserIds.remove(item.userId)
            }
        }
    }

    fun loadLikeUsers(isRefresh: Boolean) {
        val targetMomentId = momentId.takeIf { it > 0L } ?: return
        val currentState = mutableState.value
        if (currentState.isRefreshing || currentState.isLoadingMore) return

        loadJob = viewModelScope.launch {
            val latestState = mutableState.value
            // Checked again inside the coroutine because state may change between launch and
            // start; latestState also supplies the cursor below.
            if (latestState.isRefreshing || latestState.isLoadingMore) return@launch

            if (isRefresh) {
                mutableState.update {
                    it.copy(
                        isRefreshing = true,
                        errorMessage = null
                    )
                }
            } else {
                mutableState.update {
                    it.copy(
                        isLoadingMore = true,
                        errorMessage = null
                    )
                }
            }

            try {
                // A refresh passes null cursors to get the first page; loadMore continues from the
                // cursor saved by the previous successful page.
                val page = ContentRepository.fetchMomentLikers(
                    momentId = targetMomentId,
                    cursorTime = if (isRefresh) null else latestState.nextCursorTime,
                    cursorId = if (isRefresh) null else latestState.nextCursorId
                )
                // The index passed is the position within this page only, not within the whole
                // list.
                val nextItems = withContext(Dispatchers.Default) {
                    page.records.mapIndexed { index, record -> record.toUserProfileItem(index) }
                }
                // A refresh replaces the list and stamps lastRefreshTime; loadMore merges the page
                // into existing items keyed by id and keeps the old timestamp.
                mutableState.update { current ->
                    current.copy(
                        items = if (isRefresh) nextItems else current.items.mergeById(nextItems, SocialLikeUserItem::id),
                        isRefreshing = false,
                        isLoadingMore = false,
                        hasMore = page.hasMorePages(),
                        nextCursorTime = page.nextCursorTime,
                        nextCursorId = page.nextCursorId,
                        hasLoaded = true,
                        errorMessage = null,
                        lastRefreshTime = if (isRefresh) System.currentTimeMillis() else current.lastRefreshTime
                    )
                }
            } catch (error: Throwable) {
                if (error is CancellationException) throw error
                AppLogger.w(error)
                val message = error.message ?: "\u83b7\u53d6\u70b9\u8d5e\u7528\u6237\u5217\u8868\u5931\u8d25"
                // Items and cursor are kept, so the next loadMore retries the same page.
                mutableState.update {
                    it.copy(
                        isRefreshing = false,
                        isLoadingMore = false,
                        hasLoaded = true,
                        errorMessage = message
                    )
                }
                mutableEvents.emit(FeedbackMessage.Toast(message))
            }
        }
    }

    /**
     * Rewrites every item with this userId; serves both the optimistic flip and its revert.
     */
    private fun updateFollowedFlag(userId: String, followed: Boolean) {
        mutableState.update { currentState ->
            currentState.copy(
                items = currentState.items.map { item ->
                    if (item.userId == userId) {
                        item.copy(followed = followed)
                    } else {
                        item
                    }
                }
            )
        }
    }
}
