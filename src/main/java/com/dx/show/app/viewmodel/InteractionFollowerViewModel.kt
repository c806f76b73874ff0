/*
 * Keeps a paged list of the current user's followers, marks new-follower interactions as read, and
 * toggles follow status on list items. reload and loadMore both go through loadFollowers, which
 * fetches a page from UserRelationRepository, maps it off the main path with InteractionMapper and
 * writes it into the shared UI state. Failures and mark-read outcomes go out as one-shot events on
 * eventFlow rather than as state. currentPage and pendingFollowIds are shared by the coroutines
 * started on viewModelScope.
 */
package com.dx.show.app.viewmodel

import androidx.lifecycle.viewModelScope
import com.dx.show.app.core.util.InteractionMapper
import com.dx.show.app.core.util.mergeById
import com.dx.show.app.data.model.entities.UserRelationUser
import com.dx.show.app.data.repository.ContentRepository
import com.dx.show.app.data.repository.InteractionRepository
import com.dx.show.app.data.repository.UserRelationRepository
import com.dx.show.core.base.vm.BaseViewModel
import kotlinx.coroutines.CancellationException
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
import kotlinx.coroutines.flow.update
import app.logging.CrashLogger
import app.model.InteractionFollowerItem as FollowItem
import app.model.FollowRelation
import app.model.InteractionType
import app.model.RelationScope
import app.model.RelationTab

/**
 * The dispatcher can be injected, for example to run the mapping and state updates on a test
 * dispatcher.
 */
class InteractionFollowerViewModel(
    private val computationDispatcher: CoroutineDispatcher = Dispatchers.Default,
) : BaseViewModel() {
    private val _uiState = MutableStateFlow(InteractionListUiState<FollowItem>())
    val uiState: StateFlow<InteractionListUiState<FollowItem>> = _uiState.asStateFlow()

    /**
     * With no replay, an event emitted while nobody collects is dropped; the four buffer slots let
     * emit return without waiting for a slow collector.
     */
    private val _eventFlow = MutableSharedFlow<MarkReadResult>(extraBufferCapacity = 4)
    val eventFlow: SharedFlow<MarkReadResult> = _eventFlow.asSharedFlow()
    /**
     * Holds ids whose follow toggle is still running, so repeated taps on the same user are
     * ignored.
     */
    private val pendingFollowIds = mutableSetOf<Long>()
    /**
     * Set to the page after the last one fetched, so after a reload it becomes 2.
     */
    private var currentPage = 1

    fun loadMore() {
        // hasMore turns false once a page returns fewer than LIMIT items.
        if (!_uiState.value.hasMore) return
        loadFollowers(isRefresh = false)
    }

    // Marks all new-follower interactions as read.
    fun refresh() {
        // Stops a second mark-all-read while one runs; the finally below clears the flag even on
        // failure or cancellation.
        if (_uiState.value.isMarkingAllRead) return
        _uiState.update { it.copy(isMarkingAllRead = true) }
        viewModelScope.launch {
            try {
                notifyNewFollower()
            } finally {
                _uiState.update { it.copy(isMarkingAllRead = false) }
            }
        }
    }

    private suspend fun notifyNewFollower() {
        try {
            InteractionRepository.markTypeAsRead(InteractionType.NEW_FOLLOWER)
            _eventFlow.emit(MarkReadResult.AllRead)
        } catch (throwable: CancellationException) {
            throw throwable
        } catch (throwable: Exception) {
            CrashLogger.w(throwable)
            _eventFlow.emit(
                MarkReadResult.Error(
                    throwable.message ?: "更新互动消息已读状态失败"
                )
            )
        }
    }

    fun toggleFollow(userId: Long) {
        // Rejects ids that are not positive, and add returns false when a toggle for this id is
        // already pending.
        if (userId <= 0 || !pendingFollowIds.add(userId)) return

        val cached = uiState.value.items.firstOrNull { it.id == userId }
        val previous = cached?.relationStatus
        // No coroutine will run for an unknown user, so the pending slot is released here.
        if (previous == null) {
            pendingFollowIds.remove(userId)
            return
        }

        // Any status other than MUTUAL_FOLLOW is treated as not yet followed: FOLLOW_BACK sends a
        // follow and shows MUTUAL_FOLLOW at once, while MUTUAL_FOLLOW sends an unfollow and shows
        // FOLLOW_BACK.
        val isFollowing = previous != FollowRelation.MUTUAL_FOLLOW
        val optimisticStatus = if (isFollowing) {
            FollowRelation.MUTUAL_FOLLOW
        } else {
            FollowRelation.FOLLOW_BACK
        }

        // Show the new status at once, then apply the server's answer or restore the old one.
        viewModelScope.launch {
            try {
                setFollowStatus(userId, optimisticStatus)
                val result = ContentRepository.updateFollowStatus(userId, isFollowing)
                // Only a server result with both following and followedBy gives MUTUAL_FOLLOW;
                // every other result gives FOLLOW_BACK.
                setFollowStatus(
                    userId,
                    if (result.following && result.followedBy) {
                        FollowRelation.MUTUAL_FOLLOW
                    } else {
                        FollowRelation.FOLLOW_BACK
                    }
                )
            } catch (throwable: Exception) {
                if (throwable is CancellationException) throw throwable
                CrashLogger.w(throwable)
                // Restores the status captured before the coroutine started.
                setFollowStatus(userId, previous)
                _eventFlow.emit(
                    MarkReadResult.Error(throwable.message ?: if (isFollowing) "关注失败" else "取消关注失败")
                )
            } finally {
                pendingFollowIds.remove(userId)
            }
        }
    }

    private fun loadFollowers(isRefresh: Boolean) {
        val current = _uiState.value
        // The busy check runs here and again inside the coroutine, since another load can start
        // between the two.
        if (current.isRefreshing || current.isLoadingMore) return

        viewModelScope.launch {
            val latest = _uiState.value
            if (latest.isRefreshing || latest.isLoadingMore) return@launch

            _uiState.update {
                if (isRefresh) {
                    it.copy(isRefreshing = true, errorMessage = null)
                } else {
                    it.copy(isLoadingMore = true, errorMessage = null)
                }
            }

            try {
                // A refresh always starts at page 1; loading more uses the stored next page.
                val page = if (isRefresh) 1 else currentPage
                val result: List<UserRelationUser> = UserRelationRepository.fetchUserRelations(
                    source = RelationScope.MINE,
                    tab = RelationTab.FANS,
                    page = page,
                    size = LIMIT
                )

                // Keeps positions running across pages: with 20 items already loaded, the next
                // page is mapped from index 20.
                val offset = if (isRefresh) 0 else latest.items.size
                val nextItems = withContext(computationDispatcher) {
                    result.mapIndexed { index, item -> InteractionMapper.toFollowItem(item, index + offset) }
                }
                // Only moves forward once a fetch has succeeded, so a failed page is requested
                // again next time.
                currentPage = page + 1

                withContext(computationDispatcher) {
                    // A refresh replaces the list, while loading more merges by id so repeated
                    // users are not shown twice. A full page of 20 keeps hasMore true, and 19 ends
                    // paging.
                    _uiState.update { state ->
                        state.copy(
                            items = if (isRefresh) nextItems else state.items.mergeById(nextItems) { it.id.toString() },
                            isRefreshing = false,
                            isLoadingMore = false,
                            hasMore = result.size >= LIMIT,
                            hasLoaded = true,
                            errorMessage = null,
                            lastRefreshTime = if (isRefresh) System.currentTimeMillis() else state.lastRefreshTime
                        )
                    }
                }
            } catch (throwable: Exception) {
                if (throwable is CancellationException) throw throwable
                CrashLogger.w(throwable)
                val message = throwable.message ?: "获取粉丝列表失败"
                // Items and hasMore stay as they were, so the list already shown survives a failed
                // load.
                _uiState.update { state ->
                    state.copy(
                        isRefreshing = false,
                        isLoadingMore = false,
                        hasLoaded = true,
                        errorMessage = message
                    )
                }
                _eventFlow.emit(MarkReadResult.Error(message))
            }
        }
    }

    fun reload() {
        loadFollowers(isRefresh = true)
    }

    private companion object {
        /**
         * Page size, and also the page length that keeps hasMore true.
         */
        const val LIMIT = 20
    }

    /**
     * Changes only relationStatus, on every item whose id matches, and leaves other items as they
     * are.
     */
    private suspend fun setFollowStatus(userId: Long, status: FollowRelation) {
        withContext(computationDispatcher) {
            _uiState.update { state ->
                val next = state.items.map { item ->
                    if (item.id == userId) item.copy(relationStatus = status) else item
                }
                state.copy(items = next)
            }
        }
    }
}
