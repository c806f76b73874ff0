/*
 * Drives a two-tab search screen (videos and users) by keeping one immutable HomeSearchUiState in
 * a StateFlow and replacing it with modified copies. submitSearch starts a new keyword on the
 * video tab, and selectTab and loadMore ask for further pages. All three hand off to
 * launchSearchRequest, which tracks one search coroutine at a time and merges each page into its
 * tab's part of the state. followUser flips a user's followed flag at once, then confirms it or
 * rolls it back when the follow call returns. Results for a keyword that is no longer current are
 * dropped.
 */
package com.dx.show.app.viewmodel

import androidx.lifecycle.viewModelScope
import app.logging.CrashLogger
import com.dx.show.core.base.vm.BaseViewModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class HomeSearchViewModel(
    private val dataSource: SearchRepository = HomeSearchLoader,
    private val followDataSource: UserFollowService = FollowStatusHandler,
) : BaseViewModel() {

    /**
     * Every method reads the latest value and writes back a whole copy, so one tab's fields
     * survive changes to the other.
     */
    private val _uiState = MutableStateFlow(HomeSearchUiState())
    val uiState: StateFlow<HomeSearchUiState> = _uiState.asStateFlow()

    /**
     * Each new request cancels this job first, so a late page from an older request cannot land
     * after a newer one starts.
     */
    private var searchJob: Job? = null
    /**
     * Ids with a follow call in flight; a repeat tap on the same user is ignored until that call
     * ends.
     */
    private val pendingFollowUserIds = mutableSetOf<String>()

    /**
     * hasSearched goes back to false, so selectTab and loadMore do nothing until the next
     * submitSearch.
     */
    fun reset() {
        searchJob?.cancel()
        searchJob = null
        _uiState.value = HomeSearchUiState()
    }

    fun submitSearch(keyword: String) {
        val sanitized = keyword.trim()
        // Whitespace-only input leaves the current results untouched.
        if (sanitized.isEmpty()) return

        searchJob?.cancel()
        // A fresh state drops both tabs' results, page numbers and loadedTabs, so data from the
        // previous keyword cannot mix in.
        _uiState.value = HomeSearchUiState(
            keyword = sanitized,
            hasSearched = true,
            selectedTab = SearchTab.VIDEO,
            isLoading = true,
        )
        launchSearchRequest(
            keyword = sanitized,
            tab = SearchTab.VIDEO,
            current = 1,
            append = false,
        )
    }

    fun selectTab(tab: SearchTab) {
        val state = _uiState.value
        if (!state.hasSearched || state.selectedTab == tab) return
        // A cancelled request never adds its tab to loadedTabs, so coming back to that tab
        // requests page 1 again.
        searchJob?.cancel()
        // A tab already in loadedTabs keeps its earlier results and page numbers, so switching
        // back to it sends no request.
        val isLoading = tab !in state.loadedTabs
        _uiState.value = state.copy(
            selectedTab = tab,
            isLoading = isLoading,
            isLoadingMore = false,
        )
        if (isLoading) {
            launchSearchRequest(
                keyword = state.keyword,
                tab = tab,
                current = 1,
                append = false,
            )
        }
    }

    fun loadMore() {
        val state = _uiState.value
        // Only one page request may run at a time; isLoadingMore is cleared when
        // launchSearchRequest finishes.
        if (!state.hasSearched || state.isLoading || state.isLoadingMore) return
        val canLoadMore = when (state.selectedTab) {
            SearchTab.VIDEO -> state.videoHasMore
            SearchTab.USER -> state.userHasMore
        }
        if (!canLoadMore) return
        // Example: with videoCurrent 2 the next request asks for page 3; the stored number comes
        // from the returned page, not from local counting.
        val nextCurrent = when (state.selectedTab) {
            SearchTab.VIDEO -> state.videoCurrent
            SearchTab.USER -> state.userCurrent
        } + 1
        _uiState.value = state.copy(isLoadingMore = true)
        launchSearchRequest(
            keyword = state.keyword,
            tab = state.selectedTab,
            current = nextCurrent,
            append = true,
        )
    }

    fun followUser(userId: String) {
        // add returns false when the id is already pending.
        if (!pendingFollowUserIds.add(userId)) return
        val state = _uiState.value
        val user = state.userResults.firstOrNull { it.userId == userId }
        val targetUserId = userId.toLongOrNull()
        // An id not in the current results, or not a positive Long, is released at once so a later
        // tap can try again.
        if (user == null || targetUserId == null || targetUserId <= 0L) {
            pendingFollowUserIds.remove(userId)
            return
        }
        val targetFollowed = !user.followed
        _uiState.value = state.copy(
            userResults = state.userResults.map { item ->
                if (item.userId == userId) item.copy(followed = targetFollowed) else item
            }
        )
        viewModelScope.launch {
            try {
                val followed = followDataSource.setFollowed(targetUserId, targetFollowed)
                // A null reply is taken as success with the requested value.
                updateFollowState(userId, followed = followed ?: targetFollowed)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                CrashLogger.error("HomeSearchViewModel", "Update search user follow state failed", e)
                // Restores the flag seen before the tap.
                updateFollowState(userId, followed = user.followed)
            } finally {
                pendingFollowUserIds.remove(userId)
            }
        }
    }

    private fun launchSearchRequest(
        keyword: String,
        tab: SearchTab,
        current: Int,
        append: Boolean,
    ) {
        searchJob = viewModelScope.launch {
            try {
                // A null page becomes a page at the requested number with no more pages after it.
                val page = dataSource.search(
                    keyword = keyword,
                    tab = tab,
                    current = current,
                    size = SEARCH_LIMIT,
                ) ?: HomeSearchPageResult(current = current, hasMore = false)
                val latest = _uiState.value
                // A newer submit or a reset changed the keyword while this ran, so the result is
                // discarded.
                if (latest.keyword != keyword) return@launch
                _uiState.value = when (tab) {
                    SearchTab.VIDEO -> latest.copy(
                        isLoading = false,
                        isLoadingMore = false,
                        loadedTabs = latest.loadedTabs + tab,
                        videoResults = mergeDistinct(
                            existing = latest.videoResults,
                            incoming = page.videos,
                            append = append,
                            idSelector = { it.id },
                        ),
                        videoCurrent = page.current,
                        videoHasMore = page.hasMore,
                    )

                    SearchTab.USER -> latest.copy(
                        isLoading = false,
                        isLoadingMore = false,
                        loadedTabs = latest.loadedTabs + tab,
                        userResults = mergeDistinct(
                            existing = latest.userResults,
                            incoming = page.users,
                            append = append,
                            idSelector = { it.userId },
                        ),
                        userCurrent = page.current,
                        userHasMore = page.hasMore,
                    )
                }
            } catch (e: CancellationException) {
                // Rethrown so cancellation is neither logged nor written into the state.
                throw e
            } catch (e: Exception) {
                CrashLogger.error(
                    "HomeSearchViewModel",
                    "Search request failed tab=${tab.label}, current=$current",
                    e,
                )
                val latest = _uiState.value
                if (latest.keyword != keyword) return@launch
                // A failed tab is still marked loaded and its hasMore goes false, so neither
                // selectTab nor loadMore retries it before a new submitSearch.
                _uiState.value = latest.copy(
                    isLoading = false,
                    isLoadingMore = false,
                    loadedTabs = latest.loadedTabs + tab,
                    videoHasMore = if (tab == SearchTab.VIDEO) false else latest.videoHasMore,
                    userHasMore = if (tab == SearchTab.USER) false else latest.userHasMore,
                )
            }
        }
    }

    private fun updateFollowState(userId: String, followed: Boolean) {
        val state = _uiState.value
        _uiState.value = state.copy(
            userResults = state.userResults.map { item ->
                if (item.userId == userId) item.copy(followed = followed) else item
            }
        )
    }

    private fun <T> mergeDistinct(
        existing: List<T>,
        incoming: List<T>,
        append: Boolean,
        idSelector: (T) -> String,
    ): List<T> {
        // Example: existing [a, b] and incoming [b, c] give [a, b, c] when appending, or [b, c] on
        // a first page; the first copy of an id wins.
        val source = if (append) existing + incoming else incoming
        return source.distinctBy(idSelector)
    }

    private companion object {
        const val SEARCH_LIMIT = 20
    }
}
