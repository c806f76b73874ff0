/*
 * Holds paged fan and follow lists for one relation scope and target user. Pages come through
 * relationsRequest, are mapped to UserRelationItem on computationDispatcher, and both tabs' state
 * is published in one StateFlow. load must run first, since fetchPage refuses to start while
 * source is null; it also cancels running jobs and bumps requestVersion so late results are
 * dropped. Every write goes through updatePage, which changes only the named tab. Toasts and the
 * block confirmation go out on the events SharedFlow, while the follow and block actions call
 * their repositories without touching the lists.
 */
package com.dx.show.app.viewmodel

import androidx.lifecycle.viewModelScope
import com.dx.show.app.core.util.ShowNameFormatter
import com.dx.show.app.core.util.mergeById
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.model.entities.UserRelationUser
import com.dx.show.app.data.repository.BlockRepository
import com.dx.show.app.data.repository.ContentRepository
import com.dx.show.app.data.repository.UserRelationRepository
import app.logging.CrashLogger
import app.model.FollowRelation
import app.model.RelationScope
import app.model.RelationTab
import app.model.UserRelationItem
import app.resources.AppResources
import com.dx.show.core.base.vm.BaseViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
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

/**
 * Both constructor parameters can be replaced; relationsRequest takes scope, tab, target user id,
 * page number and page size, and by default passes them in that order to
 * UserRelationRepository.fetchUserRelations.
 */
class UserRelationViewModel(
    private val computationDispatcher: CoroutineDispatcher = Dispatchers.Default,
    private val relationsRequest: suspend (
        RelationScope,
        RelationTab,
        String?,
        Int,
        Int
    ) -> List<UserRelationUser> = { source, tab, targetUserId, page, pageSize ->
        UserRelationRepository.fetchUserRelations(source, tab, targetUserId, page, pageSize)
    }
) : BaseViewModel() {

    // page is the last page loaded successfully, with 0 meaning none yet; isRefreshing or
    // isLoadingMore marks a request in flight and blocks a second one for the same tab.
    data class UserRelationPageState(
        val items: List<UserRelationItem> = emptyList(),
        val page: Int = 0,
        val isRefreshing: Boolean = false,
        val isLoadingMore: Boolean = false,
        val hasLoaded: Boolean = false,
        val hasMore: Boolean = true,
        val errorMessage: String? = null,
        val lastRefreshTime: Long = 0L,
    )

    data class UserRelationUiState(
        val currentTab: RelationTab = RelationTab.FANS,
        val fans: UserRelationPageState = UserRelationPageState(),
        val follow: UserRelationPageState = UserRelationPageState()
    ) {
        /**
         * Both derived values read through currentTab, so after switchTab they show the other
         * tab's state without copying anything.
         */
        val currentPage: UserRelationPageState
            get() = pageFor(currentTab)

        val currentItems: List<UserRelationItem>
            get() = currentPage.items

        fun pageFor(tab: RelationTab): UserRelationPageState {
            return when (tab) {
                RelationTab.FANS -> fans
                RelationTab.FOLLOW -> follow
            }
        }
    }

    sealed interface UiEvent {
        data class ShowBlockConfirm(val userId: String) : UiEvent
        data class Toast(
            val message: String,
            val type: ToastType = ToastType.Confirmation
        ) : UiEvent
    }

    // Both stay null until load runs.
    private var source: RelationScope? = null
    private var targetUserId: String? = null

    // Bumped on every new load so results of superseded requests are ignored.
    private var requestVersion = 0
    private val _uiState = MutableStateFlow(UserRelationUiState())
    val uiState: StateFlow<UserRelationUiState> = _uiState.asStateFlow()

    // With no replay, events emitted while nothing collects are dropped; the buffer of 4 lets emit
    // return without waiting for a slow collector until four events are queued.
    private val _events = MutableSharedFlow<UiEvent>(extraBufferCapacity = 4)
    val events: SharedFlow<UiEvent> = _events.asSharedFlow()

    // A new fetch for a tab overwrites its entry, which can only happen once the tab's previous
    // request has cleared its in-flight flags.
    private val loadJobs = mutableMapOf<RelationTab, Job>()

    fun load(source: RelationScope, initialTab: RelationTab, targetUserId: String?) {
        // Calling again with the same scope and target keeps the current lists and does not switch
        // to initialTab.
        if (this.source == source && this.targetUserId == targetUserId) return
        // The version is bumped before cancelling, so a cancelled job's finally block sees a
        // mismatch and leaves the freshly reset state alone.
        requestVersion += 1
        loadJobs.values.forEach { it.cancel() }
        loadJobs.clear()
        this.source = source
        this.targetUserId = targetUserId
        _uiState.value = UserRelationUiState(currentTab = initialTab)
    }

    fun loadFirstPageIfEmpty() {
        val state = _uiState.value
        // Checks page rather than items: a failed first load leaves page at 0 and is retried here,
        // while a successful load that returned no users sets page to 1 and is not repeated.
        if (state.currentPage.page == 0) {
            fetchPage(state.currentTab, isRefresh = true)
        }
    }

    fun loadMore(): Boolean {
        val state = _uiState.value
        // hasMore turns false once a page returns fewer than PAGE_SIZE users, e.g. 49; a full page
        // of 50 leaves it true, so one more request may come back empty.
        if (state.currentItems.isEmpty() || !state.currentPage.hasMore) return false
        return fetchPage(state.currentTab, isRefresh = false)
    }

    // Returns true only when a request was started.
    private fun fetchPage(tab: RelationTab, isRefresh: Boolean): Boolean {
        val source = source ?: return false
        val pageState = uiState.value.pageFor(tab)
        if (pageState.isRefreshing || pageState.isLoadingMore) return false

        // Target and version are captured now, so the coroutine works with the load it was started
        // under.
        val targetUserId = targetUserId
        val version = requestVersion
        // A refresh always asks for page 1; loading more after page 3 asks for page 4, and page
        // advances only on success.
        val targetPage = if (isRefresh) 1 else pageState.page + 1
        updatePage(tab) { state ->
            state.copy(
                isRefreshing = isRefresh,
                isLoadingMore = !isRefresh,
                errorMessage = null
            )
        }
        loadJobs[tab] = viewModelScope.launch {
            try {
                val users = relationsRequest(source, tab, targetUserId, targetPage, PAGE_SIZE)
                val mappedItems = withContext(computationDispatcher) {
                    users.map { mapUser(it, tab) }
                }
                // The check comes after the request and the mapping, so a load during either
                // discards this result.
                if (version != requestVersion) return@launch
                updatePage(tab) { state ->
                    val nextItems = if (isRefresh) {
                        mappedItems
                    } else {
                        state.items.mergeById(mappedItems) { it.userId }
                    }
                    state.copy(
                        items = nextItems,
                        page = targetPage,
                        hasLoaded = true,
                        hasMore = users.size >= PAGE_SIZE,
                        lastRefreshTime = if (isRefresh) System.currentTimeMillis() else state.lastRefreshTime
                    )
                }
            } catch (e: CancellationException) {
                // Rethrown so a job cancelled by load is neither logged nor shown as a failed
                // load.
                throw e
            } catch (e: Exception) {
                CrashLogger.error(e)
                // Logging happens even for a superseded request; only the state change and toast
                // are skipped.
                if (version != requestVersion) return@launch
                val message = e.message ?: "加载关注/粉丝列表失败"
                // Items and page are left as they were, so the old list stays visible next to the
                // error.
                updatePage(tab) { state ->
                    state.copy(
                        hasLoaded = true,
                        errorMessage = message
                    )
                }
                _events.emit(UiEvent.Toast(message))
            } finally {
                // After load the state has already been replaced with defaults, so a stale job
                // must not touch it.
                if (version == requestVersion) {
                    updatePage(tab) { state ->
                        state.copy(
                            isRefreshing = false,
                            isLoadingMore = false
                        )
                    }
                }
            }
        }
        return true
    }

    fun refresh(): Boolean {
        // Returns false rather than queuing when the current tab is already loading.
        return fetchPage(uiState.value.currentTab, isRefresh = true)
    }

    fun removeItem(item: UserRelationItem) {
        // Only the current tab's local list changes; no request is sent.
        updatePage(uiState.value.currentTab) { state ->
            state.copy(items = state.items.filterNot { it.userId == item.userId })
        }
    }

    fun switchTab(tab: RelationTab) {
        _uiState.update { it.copy(currentTab = tab) }
        // A tab that has never loaded a page starts its first fetch; otherwise its cached state is
        // shown.
        loadFirstPageIfEmpty()
    }

    fun setFollowed(userId: String, followed: Boolean) {
        // Ids that are not numeric are ignored without any event.
        val targetUserId = userId.toLongOrNull() ?: return
        viewModelScope.launch {
            // runCatching also catches CancellationException, so each onFailure here rethrows it
            // by hand. Success emits nothing and updates no list item.
            runCatching {
                ContentRepository.updateFollowStatus(targetUserId, followed)
            }.onFailure { throwable ->
                if (throwable is CancellationException) throw throwable
                CrashLogger.error(throwable)
                val message = throwable.message ?: if (followed) "关注失败" else "取消关注失败"
                _events.emit(UiEvent.Toast(message))
            }
        }
    }

    fun blockUser(userId: String) {
        val targetUserId = userId.toLongOrNull() ?: return
        viewModelScope.launch {
            runCatching {
                BlockRepository.blockUser(targetUserId)
            }.onFailure { throwable ->
                if (throwable is CancellationException) throw throwable
                CrashLogger.error(throwable)
                _events.emit(UiEvent.Toast(throwable.message ?: "拉黑失败"))
            }
        }
    }

    // An already blocked user gets a toast; otherwise ShowBlockConfirm carries the original string
    // id.
    fun confirmBlock(userId: String) {
        val targetUserId = userId.toLongOrNull() ?: return
        viewModelScope.launch {
            runCatching {
                BlockRepository.isUserBlocked(targetUserId)
            }.onSuccess { isBlocked ->
                if (isBlocked) {
                    _events.emit(UiEvent.Toast("该用户已在黑名单中"))
                } else {
                    _events.emit(UiEvent.ShowBlockConfirm(userId))
                }
            }.onFailure { throwable ->
                if (throwable is CancellationException) throw throwable
                CrashLogger.error(throwable)
                _events.emit(UiEvent.Toast(throwable.message ?: "查询拉黑状态失败"))
            }
        }
    }

    private fun mapUser(user: UserRelationUser, tab: RelationTab): UserRelationItem {
        val mockName = ShowNameFormatter.getRelationUserName(user)
        // On the fans tab a user neither followed nor a friend gets FOLLOW_BACK, anyone else
        // MUTUAL_FOLLOW; on the follow tab friend or followedBy gives MUTUAL_FOLLOW, then
        // following gives CANCEL_FOLLOW, else FOLLOW.
        val resolvedRelationStatus = when (tab) {
            RelationTab.FANS -> {
                if (!user.following && !user.friend) {
                    FollowRelation.FOLLOW_BACK
                } else {
                    FollowRelation.MUTUAL_FOLLOW
                }
            }

            RelationTab.FOLLOW -> {
                when {
                    user.friend || user.followedBy -> FollowRelation.MUTUAL_FOLLOW
                    user.following -> FollowRelation.CANCEL_FOLLOW
                    else -> FollowRelation.FOLLOW
                }
            }
        }
        // A null userId becomes an empty string and a null avatar an empty URL; the extra action
        // appears only on the fans tab for users not blocked.
        return UserRelationItem(
            userId = user.userId?.toString() ?: "",
            avatarRes = AppResources.defaultAvatar,
            avatarUrl = user.avatar ?: "",
            nickname = mockName,
            relationStatus = resolvedRelationStatus,
            showExtraAction = tab == RelationTab.FANS && !user.blocked
        )
    }

    fun updateItemStatus(
        item: UserRelationItem,
        nextStatus: FollowRelation
    ) {
        // Only items of the current tab whose userId matches are changed, locally and without a
        // request.
        updatePage(uiState.value.currentTab) { state ->
            state.copy(
                items = state.items.map {
                    if (it.userId == item.userId) {
                        it.copy(relationStatus = nextStatus)
                    } else {
                        it
                    }
                }
            )
        }
    }

    private fun updatePage(tab: RelationTab, transform: (UserRelationPageState) -> UserRelationPageState) {
        // MutableStateFlow.update may rerun the transform if another write lands first, so
        // transforms must derive only from the state passed in.
        _uiState.update { state ->
            when (tab) {
                RelationTab.FANS -> state.copy(fans = transform(state.fans))
                RelationTab.FOLLOW -> state.copy(follow = transform(state.follow))
            }
        }
    }

    companion object {
        /**
         * Sent as the page size with each request and used as the threshold for hasMore.
         */
        private const val PAGE_SIZE = 50
    }
}
