/*
 * Runs a search screen that shows saved keyword history before a search and tabbed video and user
 * results after it. initViews wires the header, the input listeners, the history chip list, two
 * result lists and a state collector. Each collected uiState is drawn by renderSearchState, which
 * also refreshes the history section, since history is hidden once a search has happened. Searches
 * start from the text field, a history chip or an initial keyword argument, and all of them go
 * through submitSearchText, which saves the keyword before asking the view model to search.
 * Scrolling near the end of the selected tab's list, or applying a new result list, can request
 * the next page.
 */
package com.dx.show.ui.fragments

import android.graphics.Rect
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.logging.dpToPx
import app.logging.setDebouncedClickListener
import app.model.HomeFeedItem
import app.resources.LayoutIds2
import app.resources.ResourceIds
import app.resources.ResourceIds2
import app.ui.applyFlexboxLayout
import com.dx.show.app.adapter.HomeSearchHistoryAdapter
import com.dx.show.app.adapter.HomeSearchResultAdapter
import com.dx.show.app.adapter.HomeSearchSkeletonAdapter
import com.dx.show.app.adapter.HomeSearchUserAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.data.repository.SearchHistoryRepository
import com.dx.show.app.viewmodel.HomeSearchUiState
import com.dx.show.app.viewmodel.HomeSearchViewModel
import com.dx.show.app.viewmodel.SearchTab
import com.dx.show.databinding.FragmentHomeSearchBinding
import insets.WindowInsets as InsetsCompat
import kotlinx.coroutines.launch

class HomeSearchFragment : BaseFragment<HomeSearchViewModel, FragmentHomeSearchBinding>() {
    /**
     * The lateinit adapters are created in the setup methods that initViews calls before
     * observeSearchState, so renderSearchState and refreshHistoryList can use them safely.
     */
    private lateinit var historyAdapter: HomeSearchHistoryAdapter

    /**
     * switchAdapters swaps each result list between its real adapter and its skeleton adapter.
     */
    private lateinit var resultAdapter: HomeSearchResultAdapter
    private lateinit var userAdapter: HomeSearchUserAdapter
    private lateinit var videoSkeletonAdapter: HomeSearchSkeletonAdapter
    private lateinit var userSkeletonAdapter: HomeSearchSkeletonAdapter

    /**
     * Local copy of the saved history. It is replaced by the list that saveSearchKeyword returns
     * and emptied on clear, so refreshHistoryList never reads the repository.
     */
    private var historyKeywords: List<String> = emptyList()

    /**
     * Whether every history keyword is shown or only the first four. It is reset on each submit
     * and on clear, and whenever four or fewer keywords exist.
     */
    private var expanded = false
    /**
     * The header's own top padding, captured in initViews before setupInsets runs. It is passed
     * with each inset top to applyHeaderPadding as the base value.
     */
    private var savedPaddingTop = 0
    override val handlesInsets = true

    /**
     * Spaces a two-column grid. With itemSpacing 15, column 0 gets left 0 and right 15-7=8, and
     * column 1 gets left 7 and right 15-15=0. The gap between columns is therefore exactly 15
     * despite integer division, and the outer edges get none.
     */
    private class GridSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State,
        ) {
            val position = parent.getChildAdapterPosition(view)
            // Views with no adapter position, such as ones being removed, get no offsets set.
            if (position == RecyclerView.NO_POSITION) { return }
            val column = position % 2
            outRect.left = itemSpacing * column / 2
            outRect.right = itemSpacing - (column + 1) * itemSpacing / 2
            // Only rows after the first, positions 2 and up, get top spacing.
            outRect.top = if (position >= 2) itemTopSpacing else 0
        }
    }

    /**
     * The order matters. The padding is read before insets are applied, and the adapters exist
     * before the state collector first renders.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        savedPaddingTop = binding.layoutHeader.paddingTop
        bindClickListeners()
        setupHistoryList()
        setupResultLists()
        observeSearchState()
        setupInsets()
    }

    override fun onResume() {
        super.onResume()
        // A non-blank initial keyword is searched once. It is then removed from the arguments so a
        // later resume does not search again. A blank keyword is ignored and left in place.
        arguments
            ?.getString(ARG_INITIAL_KEYWORD)
            ?.takeIf { it.isNotBlank() }
            ?.also {
                arguments?.remove(ARG_INITIAL_KEYWORD)
                searchHistoryKeyword(it)
            }
    }

    private fun setupInsets() {
        collectEventFlow { insets: InsetsCompat ->
            applyHeaderPadding(binding.layoutHeader, savedPaddingTop, insets.top)
        }
    }

    private fun bindClickListeners() {
        binding.layoutBack.setDebouncedClickListener { navigateUp() }
        binding.tvSearch.setDebouncedClickListener { submitSearchText() }
        // The search, done or Enter key-up actions submit. Returning false for anything else
        // leaves the event to default handling.
        binding.etSearch.setOnEditorActionListener { _, actionId, event ->
            val shouldSearch =
                actionId == EditorInfo.IME_ACTION_SEARCH ||
                    actionId == EditorInfo.IME_ACTION_DONE ||
                    (
                        event?.keyCode == KeyEvent.KEYCODE_ENTER &&
                            event.action == KeyEvent.ACTION_UP
                    )
            if (!shouldSearch) {
                return@setOnEditorActionListener false
            }
            submitSearchText()
            true
        }
        binding.etSearch.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

                // Once the field becomes blank after a search, the view model is reset. Typing
                // non-blank text, including setText from a history chip, never triggers this.
                override fun afterTextChanged(s: Editable?) {
                    if (!s.isNullOrBlank()) {
                        return
                    }
                    val state = viewModel.uiState.value
                    if (state.hasSearched) {
                        viewModel.reset()
                    }
                }
            },
        )
        binding.tabVideo.setDebouncedClickListener { viewModel.selectTab(SearchTab.VIDEO) }
        binding.tabUser.setDebouncedClickListener { viewModel.selectTab(SearchTab.USER) }
    }

    private fun setupHistoryList() {
        historyAdapter =
            HomeSearchHistoryAdapter { keyword ->
                searchHistoryKeyword(keyword)
            }
        binding.historyList.apply {
            applyFlexboxLayout()
            adapter = historyAdapter
            isNestedScrollingEnabled = false
        }
        // Toggles between the first four keywords and the full list.
        binding.layoutExpand.setDebouncedClickListener {
            expanded = !expanded
            refreshHistoryList()
        }
        // Clears both the stored history and the local copy. The refresh then hides the history
        // section because the list is empty.
        binding.layoutClearHistory.setDebouncedClickListener {
            SearchHistoryRepository.clearHistory()
            historyKeywords = emptyList()
            expanded = false
            refreshHistoryList()
        }
        // Loads the stored history once and draws it.
        historyKeywords = SearchHistoryRepository.getHistory()
        refreshHistoryList()
    }

    private fun setupResultLists() {
        // These placeholder adapters are shown by switchAdapters while state.isLoading is true.
        videoSkeletonAdapter = HomeSearchSkeletonAdapter(LayoutIds2.item_home_search_skeleton_video, 6)
        userSkeletonAdapter = HomeSearchSkeletonAdapter(LayoutIds2.item_home_search_skeleton_user, 7)
        resultAdapter =
            HomeSearchResultAdapter { item ->
                openShortVideo(item)
            }
        binding.rvVideoResults.apply {
            layoutManager = GridLayoutManager(requireContext(), 2)
            adapter = resultAdapter
            itemAnimator = null
            // The decoration is added only when none exists, so running setup again on the same
            // view does not double the offsets.
            if (itemDecorationCount == 0) {
                addItemDecoration(GridSpacingDecoration())
            }
        }
        addLoadMoreListener(binding.rvVideoResults, SearchTab.VIDEO)

        userAdapter =
            HomeSearchUserAdapter(
                onFollow = { item ->
                    viewModel.followUser(item.userId)
                },
                onOpenProfile = { item ->
                    navigateCurrent(
                        ResourceIds.userProfileFragment,
                        UserProfileFragment.createArgs(
                            item.nickname,
                            item.userId,
                            item.avatarUrl,
                        ),
                    )
                },
            )
        binding.rvUserResults.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = userAdapter
            itemAnimator = null
        }
        addLoadMoreListener(binding.rvUserResults, SearchTab.USER)
    }

    private fun addLoadMoreListener(
        recyclerView: RecyclerView,
        tab: SearchTab,
    ) {
        recyclerView.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrolled(
                    recyclerView: RecyclerView,
                    dx: Int,
                    dy: Int,
                ) {
                    // Upward scrolls never request more. The check is posted so it runs after the
                    // current scroll callback finishes.
                    if (dy < 0) {
                        return
                    }
                    recyclerView.post {
                        maybeLoadMore(recyclerView, tab)
                    }
                }
            },
        )
    }

    private fun maybeLoadMore(
        recyclerView: RecyclerView,
        tab: SearchTab,
    ) {
        // Both lists have listeners, so the check stops a detached or hidden list, or the list of
        // the unselected tab, from loading pages.
        if (!recyclerView.isAttachedToWindow || !recyclerView.isShown) {
            return
        }
        if (viewModel.uiState.value.selectedTab != tab) {
            return
        }
        // GridLayoutManager extends LinearLayoutManager, so this cast works for both the grid and
        // the user list.
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val itemCount = recyclerView.adapter?.itemCount ?: 0
        // With 20 items, more is loaded once the last visible index reaches 16, which is within
        // the final four items.
        if (itemCount <= 0 || layoutManager.findLastVisibleItemPosition() < itemCount - 4) {
            return
        }
        viewModel.loadMore()
    }

    private fun submitSearchText() {
        // A keyword that trims to empty only refocuses the field and never searches.
        val keyword = binding.etSearch.text?.toString()?.trim().orEmpty()
        if (keyword.isEmpty()) {
            binding.etSearch.requestFocus()
            return
        }
        hideIme(binding.etSearch)
        binding.etSearch.clearFocus()
        // The saved list returned here becomes the new history copy, and history collapses for the
        // next time it is shown.
        historyKeywords = SearchHistoryRepository.saveSearchKeyword(keyword)
        expanded = false
        viewModel.submitSearch(keyword)
    }

    /**
     * History chips and the initial keyword take the same path as typed text, so the keyword is
     * saved to history again.
     */
    private fun searchHistoryKeyword(keyword: String) {
        binding.etSearch.setText(keyword)
        binding.etSearch.setSelection(keyword.length)
        submitSearchText()
    }

    /**
     * Reads hasSearched from viewModel.uiState.value, not from a passed state. When history is
     * hidden, the adapter is also emptied.
     */
    private fun refreshHistoryList() {
        val hasHistory = historyKeywords.isNotEmpty()
        val shouldShow = hasHistory && !viewModel.uiState.value.hasSearched
        binding.layoutHistory.visibility = if (shouldShow) View.VISIBLE else View.GONE
        if (!shouldShow) {
            historyAdapter.submitItems(emptyList())
            return
        }
        // With 6 keywords, the collapsed view shows 4 and the expanded view shows 6 with the icon
        // turned 180 degrees. With 4 or fewer, the expand control is hidden and expanded is forced
        // false.
        val shouldExpand = historyKeywords.size > 4
        if (!shouldExpand) {
            expanded = false
        }
        binding.layoutExpand.visibility = if (shouldExpand) View.VISIBLE else View.GONE
        binding.viewActionDivider.visibility = if (shouldExpand) View.VISIBLE else View.GONE
        binding.trendingTitle.text =
            getString(
                if (expanded) ResourceIds2.history_expanded_label else ResourceIds2.history_collapsed_label,
            )
        binding.searchIcon.rotation = if (expanded) 180f else 0f
        historyAdapter.submitItems(
            if (expanded) {
                historyKeywords
            } else {
                historyKeywords.take(4)
            },
        )
    }

    /**
     * The identity checks avoid reassigning an adapter that is already attached, which would make
     * the list rebind its views.
     */
    private fun switchAdapters(showSkeleton: Boolean) {
        val videoAdapter = if (showSkeleton) videoSkeletonAdapter else resultAdapter
        if (binding.rvVideoResults.adapter !== videoAdapter) {
            binding.rvVideoResults.adapter = videoAdapter
        }
        val userAdapterToUse = if (showSkeleton) userSkeletonAdapter else userAdapter
        if (binding.rvUserResults.adapter !== userAdapterToUse) {
            binding.rvUserResults.adapter = userAdapterToUse
        }
    }

    /**
     * Before any search, the real adapters are restored and emptied, so old results do not flash
     * on the next search.
     */
    private fun renderSearchState(state: HomeSearchUiState) {
        refreshHistoryList()
        binding.layoutResults.visibility =
            if (state.hasSearched) {
                View.VISIBLE
            } else {
                View.GONE
            }
        if (!state.hasSearched) {
            switchAdapters(false)
            resultAdapter.submitItems(emptyList())
            userAdapter.submitItems(emptyList())
            return
        }

        val isVideoTab = state.selectedTab == SearchTab.VIDEO
        switchAdapters(state.isLoading)

        val videoResultsList = binding.rvVideoResults
        val userResultsList = binding.rvUserResults
        // After each list is applied, a load-more check runs. A first page too short to scroll can
        // then still fetch the next page.
        resultAdapter.submitItems(state.videoResults) {
            videoResultsList.post { maybeLoadMore(videoResultsList, SearchTab.VIDEO) }
        }
        userAdapter.submitItems(state.userResults) {
            userResultsList.post { maybeLoadMore(userResultsList, SearchTab.USER) }
        }

        // The indicator and bold label mark the selected tab. emptyText is bold for video and
        // tvUserTab is bold for user.
        binding.viewVideoIndicator.visibility = if (isVideoTab) View.VISIBLE else View.GONE
        binding.viewUserIndicator.visibility = if (isVideoTab) View.GONE else View.VISIBLE
        binding.emptyText.setTypeface(null, if (isVideoTab) Typeface.BOLD else Typeface.NORMAL)
        binding.tvUserTab.setTypeface(null, if (isVideoTab) Typeface.NORMAL else Typeface.BOLD)

        // On the video tab with no video results and no loading, both lists are hidden and the
        // empty state shows. While loading, the selected list always stays visible with its
        // skeleton.
        val hasCurrentResults = if (isVideoTab) state.videoResults.isNotEmpty() else state.userResults.isNotEmpty()
        binding.rvVideoResults.visibility =
            if (isVideoTab && (state.isLoading || hasCurrentResults)) View.VISIBLE else View.GONE
        binding.rvUserResults.visibility =
            if (!isVideoTab && (state.isLoading || hasCurrentResults)) View.VISIBLE else View.GONE
        binding.layoutEmptyState.visibility = if (state.isLoading || hasCurrentResults) View.GONE else View.VISIBLE
    }

    private fun observeSearchState() {
        // Collection runs only while the view is at least STARTED and restarts each time it
        // returns there, so rendering never touches a stopped view.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect { state ->
                    renderSearchState(state)
                }
            }
        }
    }

    /**
     * Opens the detail screen with the item's id and follow flag.
     */
    private fun openShortVideo(item: HomeFeedItem) {
        navigateCurrent(
            ResourceIds.feedDetailFragment,
            FeedDetailFragment.createNoteArgs(item.id, item.isFollowed),
        )
    }

    companion object {
        /**
         * Key under which newArguments stores the keyword that onResume consumes.
         */
        private const val ARG_INITIAL_KEYWORD = "initial_keyword"
        /**
         * Grid spacing values, converted to pixels once when the companion initializes.
         */
        private val itemSpacing = 5.dpToPx()
        private val itemTopSpacing = 5.dpToPx()

        fun newArguments(keyword: String): Bundle =
            Bundle().apply {
                putString(ARG_INITIAL_KEYWORD, keyword)
            }
    }
}
