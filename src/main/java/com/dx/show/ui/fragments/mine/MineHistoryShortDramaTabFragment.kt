/*
 * Shows a three-column grid of short-drama history items from a ViewModel it gets through the
 * parent fragment, using a skeleton placeholder adapter until the first load finishes and the real
 * adapter afterwards. initViews sets up the grid, pull-to-refresh, load-more and the tap-to-retry
 * state text, then collects the ViewModel's state while the view is started. Each emitted state
 * updates the refresh indicators, visibility and list, then re-applies bottom padding for the
 * navigation bar. Tapping an item opens the player with every Content entry and the tapped index.
 */
package com.dx.show.ui.fragments.mine

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callback.NavBarInsetCallback
import app.logging.setDebouncedClickListener
import app.logging.dpToPx
import app.resources.ResourceIds
import app.resources.StringIds as ResourceStrings
import com.dx.show.app.adapter.MineHistoryShortDramaAdapter
import com.dx.show.app.adapter.ShortDramaSkeletonAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.viewmodel.MineHistoryShortDramaUiState as MineHistoryUiState
import com.dx.show.app.viewmodel.MineHistoryViewModel
import com.dx.show.databinding.FragmentMineShortDramaTabBinding
import com.dx.show.ui.fragments.home.ShortDramaPlayerFragment
import kotlinx.coroutines.launch
import app.model.FeedItem as MineHistoryShortDramaListItem

class MineHistoryShortDramaTabFragment : BaseFragment<MineHistoryViewModel, FragmentMineShortDramaTabBinding>(),
    NavBarInsetCallback {
    private val dramaAdapter = MineHistoryShortDramaAdapter { item, position ->
        openDramaPlayer(item, position)
    }
    private val skeletonAdapter = ShortDramaSkeletonAdapter()
    /**
     * Last list handed to the real adapter; used to skip resubmitting an equal list and as the
     * source list when opening the player.
     */
    private var currentItems: List<MineHistoryShortDramaListItem> = emptyList()
    /**
     * Captured from the layout once, so the inset is always added to the original padding instead
     * of piling up on each call.
     */
    private var basePaddingBottom: Int = 0
    /**
     * Kept so each new state can re-apply padding after the content height changes.
     */
    private var lastBottomInset: Int = 0

    override fun createViewModel(): MineHistoryViewModel {
        // Scoped to the parent fragment, so this tab shares the instance held by that parent
        // instead of creating its own.
        return ViewModelProvider(requireParentFragment())[MineHistoryViewModel::class.java]
    }

    override fun initViews(savedInstanceState: Bundle?) {
        basePaddingBottom = binding.rvGrid.paddingBottom
        val layoutManager = GridLayoutManager(requireContext(), SPAN_COUNT)
        // The adapter sets the span size lookup on the manager before the manager is attached to
        // the grid.
        dramaAdapter.configureSpanSizeLookup(layoutManager)
        binding.rvGrid.layoutManager = layoutManager
        binding.rvGrid.itemAnimator = null
        // Keeps a repeated initViews on the same view from stacking a second spacing decoration.
        if (binding.rvGrid.itemDecorationCount == 0) {
            binding.rvGrid.addItemDecoration(GridSpacingDecoration())
        }
        setupRefresh()
        setupEmptyState()
        observeUiState()
    }

    private fun setupRefresh() {
        binding.msdSwipe.setContentScrollTarget(binding.rvGrid)
        binding.msdSwipe.setLastRefreshTime(0L)
        binding.msdSwipe.setLoadMoreEnabled(false)
        binding.msdSwipe.setOnRefreshListener { viewModel.refreshDrama(forceRefresh = true) }
        binding.msdSwipe.setOnLoadMoreListener {
            // With no further pages, the gesture is ended at once with false and no request is
            // made.
            if (!viewModel.dramaStateFlow.value.hasMore) {
                binding.msdSwipe.finishLoadMore(false)
            } else {
                viewModel.loadMoreDrama()
            }
        }
    }

    private fun setupEmptyState() {
        binding.msdState.setDebouncedClickListener {
            val errorMessage = viewModel.dramaStateFlow.value.errorMessage
            // Retry happens only in the error case; the plain empty text also has isEnabled set to
            // false in applyUiState.
            if (!errorMessage.isNullOrBlank()) {
                binding.msdSwipe.showRefreshing()
                viewModel.refreshDrama(forceRefresh = true)
            }
        }
    }

    fun observeUiState() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops below STARTED and restarts with the current value when the view
            // returns.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.dramaStateFlow.collect { state ->
                    applyUiState(state)
                    binding.rvGrid.post {
                        // Runs after the list has been laid out and re-applies padding with the
                        // last navigation bar inset.
                        onNavigationBarBottomChanged(lastBottomInset)
                    }
                }
            }
        }
    }

    private fun applyUiState(state: MineHistoryUiState) {
        if (state.isRefreshing) {
            binding.msdSwipe.showRefreshing()
        } else {
            binding.msdSwipe.finishRefresh()
        }
        // Load-more is only closed after loading ends, and it passes hasMore on.
        if (!state.isLoadingMore) {
            binding.msdSwipe.finishLoadMore(state.hasMore)
        }
        binding.msdSwipe.setLastRefreshTime(state.lastRefreshTime)
        binding.msdSwipe.setLoadMoreEnabled(state.items.isNotEmpty() && state.hasMore)
        // Cases: empty and not loaded gives skeleton, with the grid visible and the text hidden;
        // empty, loaded and with an error gives the grid hidden and an enabled failure text; empty
        // and loaded with no error gives a disabled empty text; any items give the grid only.
        val shouldShowSkeleton = !state.hasLoaded && state.items.isEmpty()
        val shouldShowError = state.hasLoaded && state.items.isEmpty() && !state.errorMessage.isNullOrBlank()
        val shouldShowRecyclerView = !(state.items.isEmpty() && !shouldShowSkeleton)
        val shouldShowEmpty = state.hasLoaded && state.items.isEmpty()
        binding.rvGrid.visibility = if (shouldShowRecyclerView) View.VISIBLE else View.GONE
        binding.msdState.visibility = if (shouldShowEmpty) View.VISIBLE else View.GONE
        binding.msdState.text = (
            getString(
                if (shouldShowError) ResourceStrings.historyLoadFailed else ResourceStrings.historyEmpty
            )
        )
        binding.msdState.isEnabled = shouldShowError
        // The skeleton takes priority; otherwise the list is resubmitted only when it is not equal
        // to the last one.
        when {
            shouldShowSkeleton -> showSkeleton()
            state.items != currentItems -> showDramaList(state.items)
        }
    }

    private fun showDramaList(items: List<MineHistoryShortDramaListItem>) {
        currentItems = items
        // The identity check avoids reassigning the same adapter, which would rebind every visible
        // row.
        if (binding.rvGrid.adapter !== dramaAdapter) {
            binding.rvGrid.adapter = dramaAdapter
        }
        dramaAdapter.submitItems(items)
    }

    private fun showSkeleton() {
        // 18 placeholders, six rows of three.
        skeletonAdapter.setItemCount(SKELETON_COUNT)
        if (binding.rvGrid.adapter !== skeletonAdapter) {
            binding.rvGrid.adapter = skeletonAdapter
        }
    }

    override fun onNavigationBarBottomChanged(bottomInset: Int) {
        lastBottomInset = bottomInset
        // Posted so the scroll range and height are read after layout. Example: base 24px and
        // inset 48px give 72px when the content overflows and 24px when it does not.
        binding.rvGrid.post {
            // The inset is only added when the content is tall enough to scroll under the navigation bar.
            val hasVerticalOverflow = binding.rvGrid.computeVerticalScrollRange() > binding.rvGrid.height
            binding.rvGrid.setPadding(
                binding.rvGrid.paddingLeft,
                binding.rvGrid.paddingTop,
                binding.rvGrid.paddingRight,
                basePaddingBottom + if (hasVerticalOverflow) bottomInset else 0
            )
        }
    }

    private fun openDramaPlayer(item: MineHistoryShortDramaListItem.Content, position: Int) {
        // Only Content entries go to the player; if there are none, the tapped item alone is sent,
        // so the list is never empty.
        val list = currentItems.filterIsInstance<MineHistoryShortDramaListItem.Content>().ifEmpty { listOf(item) }
        val dramaList = list.map { it.item }
        // Matching by recordKey keeps non-Content rows from shifting the index; if there is no
        // match, the adapter position is clamped, so position 7 with 5 dramas gives 4.
        val safeIndex = list.indexOfFirst { it.recordKey == item.recordKey }
            .takeIf { it >= 0 }
            ?: position.coerceIn(0, (dramaList.size - 1).coerceAtLeast(0))
        navigateMainWithBottomAnim(
            ResourceIds.shortDramaPlayerFragment,
            ShortDramaPlayerFragment.buildArgs(dramaList, safeIndex)
        )
    }

    class GridSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            if (position == RecyclerView.NO_POSITION) return

            val adapter = parent.adapter as? MineHistoryShortDramaAdapter
            // Rows of view type 0 from the history adapter get no offsets.
            if (adapter != null && adapter.getItemViewType(position) == 0) return

            val lp = view.layoutParams as? GridLayoutManager.LayoutParams
            // Falls back to position modulo 3 when the params are not grid params.
            val spanIndex = lp?.spanIndex ?: (position % SPAN_COUNT)
            // With spacing H over 3 spans: span 0 gets 0 left and 2H/3 right, span 1 gets H/3 on
            // each side, and span 2 gets 2H/3 left and 0 right. Each gap between two columns adds
            // up to H, and all cells lose the same width.
            outRect.left = SPACING_HORIZONTAL * spanIndex / SPAN_COUNT
            outRect.right = SPACING_HORIZONTAL - (spanIndex + 1) * SPACING_HORIZONTAL / SPAN_COUNT
            // Only items below the first row get a top gap.
            outRect.top = if (adapter == null) {
                if (position >= SPAN_COUNT) SPACING_VERTICAL else 0
            } else if (adapter.fitsInSpan(position, SPAN_COUNT)) {
                0
            } else {
                SPACING_VERTICAL
            }
        }
    }

    companion object {
        private const val SPAN_COUNT = 3
        private const val SKELETON_COUNT = SPAN_COUNT * 6
        /**
         * Converted once, when the companion is first initialized.
         */
        private val SPACING_HORIZONTAL: Int = 16.dpToPx()
        private val SPACING_VERTICAL: Int = 17.dpToPx()
    }
}
