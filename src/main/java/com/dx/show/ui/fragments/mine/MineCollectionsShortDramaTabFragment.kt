/*
 * Shows the user's favourited short dramas in a three-column grid, using the parent fragment's
 * MineCollectionsViewModel. Each favoritesState emission goes through renderState. renderState
 * drives the swipe layout's refresh and load-more indicators, picks a skeleton placeholder, the
 * item grid or an empty/error label, and swaps grid adapters as needed. The latest navigation bar
 * inset is kept in lastBottomInset and reapplied as bottom padding after every render. Tapping a
 * cell opens the player with the last submitted list, located by item id.
 */
package com.dx.show.ui.fragments.mine

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callback.NavBarInsetListener
import app.logging.dpToPx
import app.logging.setDebouncedClickListener as setOnDebouncedClickListener
import app.model.ShortDramaItem
import app.resources.ResourceIds
import app.resources.StringIds
import com.dx.show.app.adapter.ShortDramaAdapter
import com.dx.show.app.adapter.ShortDramaSkeletonAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.viewmodel.MineCollectionsShortDramaUiState
import com.dx.show.app.viewmodel.MineCollectionsViewModel
import com.dx.show.databinding.FragmentMineShortDramaTabBinding
import com.dx.show.ui.fragments.home.ShortDramaPlayerFragment
import kotlinx.coroutines.launch

class MineCollectionsShortDramaTabFragment :
    BaseFragment<MineCollectionsViewModel, FragmentMineShortDramaTabBinding>(), NavBarInsetListener {

    private val dramaAdapter = ShortDramaAdapter(::openDramaPlayer)
    private val skeletonAdapter = ShortDramaSkeletonAdapter()
    /**
     * Bottom padding from the layout, captured in initViews, that any inset is added on top of.
     */
    private var originalBottomPadding: Int = 0
    private var lastBottomInset: Int = 0
    /**
     * Passed to refreshFavorites as performApiRequest on the next refresh callback, then set back
     * to true.
     */
    private var pendingRefreshOnResume = true
    private var items: List<ShortDramaItem> = emptyList()

    override fun onNavigationBarBottomChanged(bottomInset: Int) {
        lastBottomInset = bottomInset
        // Posted so the scroll range and height reflect the laid-out content, e.g. base padding 8
        // with inset 48 gives 56 when scrollable and stays 8 when the content fits.
        binding.rvGrid.post {
            // The inset is only added as bottom padding when the list can scroll.
            val isScrollable = binding.rvGrid.computeVerticalScrollRange() > binding.rvGrid.height
            binding.rvGrid.setPadding(
                binding.rvGrid.paddingLeft,
                binding.rvGrid.paddingTop,
                binding.rvGrid.paddingRight,
                originalBottomPadding + if (isScrollable) bottomInset else 0
            )
        }
    }

    override fun onInsetsReset() {
        // Refreshes here only if favourites have never loaded, since forceRefresh is false.
        refreshData(forceRefresh = false)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        originalBottomPadding = binding.rvGrid.paddingBottom
        binding.rvGrid.layoutManager = GridLayoutManager(requireContext(), 3)
        binding.rvGrid.itemAnimator = null
        // Keeps a single spacing decoration so offsets are not applied twice.
        if (binding.rvGrid.itemDecorationCount == 0) {
            binding.rvGrid.addItemDecoration(GridSpacingItemDecoration())
        }
        setupRefreshLayout()
        setupEmptyState()
        observeState()
    }

    override fun createViewModel(): MineCollectionsViewModel {
        // Scoped to the parent fragment, so this tab reads and drives the same state instance the
        // parent holds.
        return ViewModelProvider(requireParentFragment())[MineCollectionsViewModel::class.java]
    }

    private fun setupRefreshLayout() {
        binding.msdSwipe.setContentScrollTarget(binding.rvGrid)
        binding.msdSwipe.setLastRefreshTime(0L)
        binding.msdSwipe.setLoadMoreEnabled(false)
        binding.msdSwipe.setOnRefreshListener {
            // Reads the flag before restoring it, so one refresh uses the value refreshData left
            // and later refreshes default to true.
            val performApiRequest = pendingRefreshOnResume
            pendingRefreshOnResume = true
            viewModel.refreshFavorites(performApiRequest)
        }
        binding.msdSwipe.setOnLoadMoreListener {
            // Ends load-more immediately when the state says there is nothing more to fetch.
            if (!viewModel.favoritesState.value.hasMore) {
                binding.msdSwipe.finishLoadMore(false)
                return@setOnLoadMoreListener
            }
            viewModel.loadMoreFavorites()
        }
    }

    private fun setupEmptyState() {
        binding.msdState.setOnDebouncedClickListener {
            val state = viewModel.favoritesState.value
            // Retry only applies to the error variant of the label, which is also the only time
            // renderState enables it.
            if (!state.errorMessage.isNullOrBlank()) {
                refreshData(forceRefresh = true)
            }
        }
    }

    fun observeState() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.favoritesState.collect { state ->
                    renderState(state)
                    // Reapplies the bottom padding with the last inset once the new content is laid out.
                    binding.rvGrid.post {
                        onNavigationBarBottomChanged(lastBottomInset)
                    }
                }
            }
        }
    }

    fun renderState(state: MineCollectionsShortDramaUiState) {
        if (!state.isRefreshing) {
            binding.msdSwipe.finishRefresh()
        } else {
            binding.msdSwipe.startRefresh()
        }
        if (!state.isLoadingMore) {
            binding.msdSwipe.finishLoadMore(state.hasMore)
        }
        binding.msdSwipe.setLastRefreshTime(state.lastRefreshTime)
        binding.msdSwipe.setLoadMoreEnabled(state.items.isNotEmpty() && state.hasMore)

        // Not yet loaded with no items shows the skeleton in the grid. Loaded with no items hides
        // the grid and shows the label, with error text when errorMessage is set. Any items show
        // the grid.
        val showSkeleton = !state.hasLoaded && state.items.isEmpty()
        val showErrorEmpty = state.hasLoaded && state.items.isEmpty() && !state.errorMessage.isNullOrBlank()
        val showContent = state.items.isNotEmpty() || showSkeleton
        val showEmpty = state.hasLoaded && state.items.isEmpty() && !showSkeleton

        binding.rvGrid.visibility = if (showContent) View.VISIBLE else View.GONE
        binding.msdState.visibility = if (showEmpty) View.VISIBLE else View.GONE
        binding.msdState.text = (
            getString(if (showErrorEmpty) StringIds.emptyStateError else StringIds.emptyStateNoData)
        )
        binding.msdState.setEnabled(showErrorEmpty)

        if (showSkeleton) {
            showSkeletonLoading()
            return
        }
        // Lists are compared by content, so an equal list from a new emission is not resubmitted
        // to the adapter.
        if (state.items != items) {
            showItems(state.items)
        }
    }

    private fun refreshData(forceRefresh: Boolean) {
        val state = viewModel.favoritesState.value
        if (forceRefresh || !state.hasLoaded) {
            pendingRefreshOnResume = forceRefresh
            // When a refresh is already running, the flag keeps forceRefresh for that refresh's
            // callback instead of starting another.
            if (!binding.msdSwipe.isRefreshing) {
                pendingRefreshOnResume = true
                binding.msdSwipe.autoRefresh()
            }
        }
    }

    private fun showSkeletonLoading() {
        // Eighteen placeholder cells, six rows of three.
        skeletonAdapter.setItemCount(18)
        if (binding.rvGrid.adapter != skeletonAdapter) {
            binding.rvGrid.adapter = skeletonAdapter
        }
    }

    class GridSpacingItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val position = parent.getChildAdapterPosition(view)
            if (position == RecyclerView.NO_POSITION) {
                return
            }
            // Each cell gives up two thirds of the spacing, split by column. With a spacing of 48
            // px, column 0 gets 0/32, column 1 gets 16/16 and column 2 gets 32/0, leaving 48 px
            // between neighbouring cells.
            val column = position % 3
            outRect.left = HORIZONTAL_SPACING * column / 3
            outRect.right = HORIZONTAL_SPACING - HORIZONTAL_SPACING * (column + 1) / 3
            // Positions 0–2 form the first row and use the smaller top margin.
            outRect.top = if (position < 3) TOP_MARGIN_FIRST else TOP_MARGIN_OTHER
        }
    }

    fun showItems(newItems: List<ShortDramaItem>) {
        items = newItems
        if (binding.rvGrid.adapter != dramaAdapter) {
            binding.rvGrid.adapter = dramaAdapter
        }
        dramaAdapter.submitItems(newItems)
    }

    private fun openDramaPlayer(item: ShortDramaItem, position: Int) {
        // Falls back to a one-item list when nothing has been submitted. The index is found by id,
        // otherwise the position is clamped, e.g. position 5 with three items resolves to 2.
        val targetItems = if (items.isNotEmpty()) items else listOf(item)
        val resolvedIndex = targetItems.indexOfFirst { it.id == item.id }.takeIf { it >= 0 }
            ?: position.coerceIn(0, (targetItems.size - 1).coerceAtLeast(0))
        navigateMainWithBottomAnim(
            ResourceIds.shortDramaPlayer,
            ShortDramaPlayerFragment.newInstance(targetItems, resolvedIndex)
        )
    }

    private companion object {
        private val TOP_MARGIN_FIRST = dpToPx(10)
        private val HORIZONTAL_SPACING = dpToPx(16)
        private val TOP_MARGIN_OTHER = dpToPx(17)
    }
}
