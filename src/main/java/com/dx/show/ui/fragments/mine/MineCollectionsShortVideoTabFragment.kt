/*
 * Shows the user's collected short-video posts as a two-column grid, using a view model shared
 * with the parent fragment. initViews wires the list, pull-to-refresh, the empty-state view and a
 * collector bound to the view lifecycle. Each emitted state is rendered, then the bottom padding
 * is rechecked with the last known navigation bar inset. Refreshes start through the refresh
 * layout's listener, which reads needsRefresh and passes it to the view model, so requestRefresh
 * must set that flag before calling autoRefresh.
 */
package com.dx.show.ui.fragments.mine

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.core.view.updatePadding
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dx.show.app.adapter.PostAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.viewmodel.MineCollectionsShortVideoUiState
import com.dx.show.app.viewmodel.MineCollectionsViewModel
import com.dx.show.databinding.FragmentMineCollectionsShortVideoTabBinding
import com.dx.show.ui.fragments.FeedDetailFragment
import app.logging.setDebouncedClickListener as setThrottledClickListener
import app.callback.NavBarInsetListener
import kotlinx.coroutines.launch
import app.model.PostItem
import app.resources.LayoutIds2 as Layouts
import app.resources.ResourceIds as NavIds
import app.resources.StringIds as Strings

class MineCollectionsShortVideoTabFragment :
    BaseFragment<MineCollectionsViewModel, FragmentMineCollectionsShortVideoTabBinding>(),
    NavBarInsetListener {
    private val adapter = PostAdapter(true)
    private var listPaddingBottom = 0
    private var lastNavBarBottom = 0
    private var currentItems: List<PostItem> = emptyList()
    private var needsRefresh = true

    /**
     * The provider is scoped to the parent fragment, so this tab reads and changes the same view
     * model instance that the parent holds.
     */
    override fun createViewModel(): MineCollectionsViewModel =
        ViewModelProvider(requireParentFragment())[MineCollectionsViewModel::class.java]

    override fun onNavigationBarBottomChanged(bottomPadding: Int) {
        lastNavBarBottom = bottomPadding
        // Posting defers the measurement until after layout, so the scroll range and height
        // reflect the current items. For example, with a range of 1800 px and a height of 2000 px,
        // the inset is not added and only the base padding remains.
        requireBinding().recyclerView.post {
            val binding = requireBinding()
            // Extra bottom padding is only applied when the list is taller than its viewport.
            val canScroll = binding.recyclerView.computeVerticalScrollRange() > binding.recyclerView.height
            binding.recyclerView.updatePadding(
                bottom = listPaddingBottom + if (canScroll) bottomPadding else 0
            )
        }
    }

    override fun onInsetsReset() {
        // Because force is false, this starts a load only if nothing has loaded yet.
        requestRefresh(force = false)
    }

    override fun initViews(savedInstanceState: Bundle?) = with(requireBinding()) {
        // The padding from the layout is captured once as the base, so each inset change replaces
        // the extra amount instead of adding to it again.
        listPaddingBottom = recyclerView.paddingBottom
        recyclerView.let { list ->
            list.layoutManager = GridLayoutManager(requireContext(), 2)
            list.adapter = adapter
            // The check keeps a single spacing decoration on the list; a second one would double
            // every offset.
            if (list.itemDecorationCount == 0) {
                list.addItemDecoration(GridSpacingItemDecoration())
            }
        }
        adapter.setOnItemClickListener { item ->
            if (item.id.isNotBlank()) {
                navigateMainWithBottomAnim(
                    NavIds.feedDetail,
                    FeedDetailFragment.createNoteArgs(item.id, item.isFollowed)
                )
            }
        }
        setupRefresh()
        setupEmptyState()
        setupCollectionsFlow()
    }

    override fun onDestroyView() {
        hideSnapshotView(requireBinding().frameLayout)
        super.onDestroyView()
    }

    private fun setupRefresh() = with(requireBinding().refreshLayout) {
        setLastRefreshTime(0L)
        setLoadMoreEnabled(false)
        setOnRefreshListener {
            // The flag is read before being reset to true, so a false value set by requestRefresh
            // affects only this one refresh.
            val shouldSwitchState = needsRefresh
            needsRefresh = true
            viewModel.refreshShortVideos(shouldSwitchState)
        }
        setOnLoadMoreListener {
            // When no further pages exist, the footer is closed instead of asking the view model
            // for more.
            if (!viewModel.shortVideoState.value.hasMore) {
                finishLoadMore(false)
            } else {
                viewModel.loadMoreShortVideos()
            }
        }
    }

    private fun setupEmptyState() {
        requireBinding().emptyStateView.setThrottledClickListener {
            // A tap only retries when the state carries an error message, so the plain
            // empty-collections text does nothing when clicked.
            if (viewModel.shortVideoState.value.errorMessage.isNullOrBlank()) return@setThrottledClickListener
            requestRefresh(force = true)
        }
    }

    private fun setupCollectionsFlow() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection runs only while the view is at least STARTED and restarts when it
            // returns. It is cancelled with the view lifecycle, so requireBinding is never called
            // after the view is destroyed.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.shortVideoState.collect { state ->
                    renderState(state)
                    requireBinding().recyclerView.post {
                        // Rechecks scrollability after new items are laid out, with the last
                        // navigation bar inset.
                        onNavigationBarBottomChanged(lastNavBarBottom)
                    }
                }
            }
        }
    }

    private fun requestRefresh(force: Boolean) {
        val state = viewModel.shortVideoState.value
        // A non-forced request is dropped once data has loaded.
        if (!force && state.hasLoaded) return
        // Passed to the view model by the refresh listener on the next refresh.
        needsRefresh = force
        // When no refresh is running, the flag returns to true and a refresh starts, so a false
        // value lasts only while a refresh is in progress.
        if (!requireBinding().refreshLayout.isRefreshing) {
            needsRefresh = true
            requireBinding().refreshLayout.autoRefresh()
        }
    }

    private fun renderState(state: MineCollectionsShortVideoUiState) = with(requireBinding()) {
        // The loading placeholder covers only the first load, before any items have arrived.
        val showSnapshot = !state.hasLoaded && state.items.isEmpty()
        if (state.isRefreshing) {
            refreshLayout.startRefreshing()
        } else if (!state.isRefreshing) {
            refreshLayout.stopRefreshing()
        }
        if (!state.isLoadingMore) {
            refreshLayout.finishLoadMore(state.hasMore)
        }
        refreshLayout.setLastRefreshTime(state.lastRefreshTime)
        // Load-more is offered only when there is at least one item and the state reports more
        // pages.
        refreshLayout.setLoadMoreEnabled(state.items.isNotEmpty() && state.hasMore)

        val showError = state.hasLoaded &&
            state.items.isEmpty() &&
            !state.errorMessage.isNullOrBlank()
        // The empty view waits for a completed load, so an empty list before the first response
        // shows the placeholder instead.
        val showEmpty = state.hasLoaded && state.items.isEmpty() && !showSnapshot
        recyclerView.visibility = if (state.items.isEmpty()) View.GONE else View.VISIBLE
        emptyStateView.visibility = if (showEmpty) View.VISIBLE else View.GONE
        emptyStateView.text = (
            getString(if (showError) Strings.errorRetry else Strings.emptyCollections)
        )
        // The view is clickable only while it shows the retry text.
        emptyStateView.setEnabled(showError)
        // Items are compared by list equality, so an emission with unchanged items does not
        // resubmit them to the adapter.
        if (state.items != currentItems) {
            currentItems = state.items
            adapter.submitItems(state.items)
        }
        renderSnapshotLoading(frameLayout, Layouts.collectionsLoading, showSnapshot)
    }

    class GridSpacingItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val position = parent.getChildAdapterPosition(view)
            if (position == RecyclerView.NO_POSITION) return
            // Spacing is 3 dp. At a density of 2.75 this gives 8 px, with a half of 4. The left
            // column gets 4 px on its right and the right column gets 4 px on its left, so the gap
            // between columns matches the 8 px gap added above every row after the first.
            val spacing = (view.resources.displayMetrics.density * 3).toInt()
            val halfSpacing = spacing / 2
            val column = position % 2
            outRect.left = if (column == 0) 0 else halfSpacing
            outRect.right = if (column == 0) halfSpacing else 0
            if (position >= 2) {
                outRect.top = spacing
            }
        }
    }
}
