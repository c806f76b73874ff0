/*
 * Shows the short-video history tab as a three-column grid with pull-to-refresh, load-more and an
 * empty or error view. Its view model is owned by the parent fragment, so this tab shares its
 * state with whatever else that parent hosts. Refresh and load-more calls go to the view model,
 * and each emitted state is drawn by applyState. The bottom padding is then adjusted for the
 * navigation bar. Tapping an item opens the detail page with the current list and paging cursor.
 */
package com.dx.show.ui.fragments.mine

import android.os.Bundle
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import app.callback.NavBarInsetCallback
import app.logging.setDebouncedClickListener
import app.model.FeedBlock
import app.resources.ResourceIds as Ids
import app.resources.LayoutIds2 as Layouts
import app.resources.StringIds as Strings
import com.dx.show.app.adapter.MineHistoryShortVideoAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.viewmodel.MineHistoryShortVideoUiState
import com.dx.show.app.viewmodel.MineHistoryViewModel
import com.dx.show.databinding.FragmentMineHistoryShortVideoTabBinding
import com.dx.show.ui.fragments.FeedDetailFragment
import kotlinx.coroutines.launch

/**
 * 个人中心短视频记录页
 */
class MineHistoryShortVideoTabFragment : BaseFragment<MineHistoryViewModel, FragmentMineHistoryShortVideoTabBinding>(), NavBarInsetCallback {

    /**
     * Clicks on an item are routed to openFeedDetail through this callback.
     */
    private val adapter = MineHistoryShortVideoAdapter(::openFeedDetail)
    /**
     * This is the padding from the layout, captured once in initViews. Every inset update adds to
     * this base, so repeated updates never stack.
     */
    private var bottomPadding = 0
    private var lastNavigationBarHeight = 0
    private var items: List<FeedBlock> = emptyList()

    override fun createViewModel(): MineHistoryViewModel {
        // The view model is scoped to the parent fragment, so sibling tabs receive the same
        // instance and state.
        return ViewModelProvider(requireParentFragment())[MineHistoryViewModel::class.java]
    }

    override fun onNavigationBarBottomChanged(navigationBarHeight: Int) {
        lastNavigationBarHeight = navigationBarHeight
        // The check is posted so it runs after layout, when the scroll range and height are
        // measured. For example, with a base of 16, a bar of 48, and a range of 2000 over a height
        // of 1500, the padding becomes 64. If the content fits, it stays 16.
        binding.recyclerView.post {
            val hasScrollableContent = binding.recyclerView.computeVerticalScrollRange() > binding.recyclerView.height
            val extra = if (hasScrollableContent) navigationBarHeight else 0
            binding.recyclerView.updatePadding(bottom = bottomPadding + extra)
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        bottomPadding = binding.recyclerView.paddingBottom
        val layoutManager = GridLayoutManager(requireContext(), 3)
        adapter.applySpanSizeLookup(layoutManager)
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = adapter
        setupRefreshLayout()
        setupEmptyState()
        observeState()
    }

    private fun setupRefreshLayout() {
        binding.refreshLayout.setLastRefreshTime(0L)
        // Load-more stays off until applyState sees items and hasMore.
        binding.refreshLayout.setLoadMoreEnabled(false)
        binding.refreshLayout.setOnRefreshListener {
            viewModel.refreshVideo(forceRefresh = true)
        }
        binding.refreshLayout.setOnLoadMoreListener {
            // This guards against a load-more that fires after paging has ended. It closes the
            // footer without calling the view model.
            if (!viewModel.videoStateFlow.value.hasMore) {
                binding.refreshLayout.finishLoadMore(false)
                return@setOnLoadMoreListener
            }
            viewModel.loadMoreVideo()
        }
    }

    private fun setupEmptyState() {
        binding.emptyStateView.setDebouncedClickListener {
            val errorMessage = viewModel.videoStateFlow.value.errorMessage
            // Taps only retry when an error message exists. This matches isEnabled being set from
            // hasError.
            if (!errorMessage.isNullOrBlank()) {
                binding.refreshLayout.finishRefresh()
                viewModel.refreshVideo(forceRefresh = true)
            }
        }
    }

    private fun observeState() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.videoStateFlow.collect {
                    applyState(it)
                    // The last navigation bar height is passed again, so the bottom padding keeps
                    // it after every state change.
                    onNavigationBarBottomChanged(lastNavigationBarHeight)
                }
            }
        }
    }

    private fun applyState(state: MineHistoryShortVideoUiState) {
        // The spinners are finished only once the matching request is no longer in progress.
        if (!state.isRefreshing) {
            binding.refreshLayout.finishRefresh()
        }
        if (!state.isLoadingMore) {
            binding.refreshLayout.finishLoadMore(state.hasMore)
        }
        binding.refreshLayout.setLastRefreshTime(state.lastRefreshTime)
        binding.refreshLayout.setLoadMoreEnabled(state.items.isNotEmpty() && state.hasMore)
        // The error view needs a finished load, no items and a non-blank message. Otherwise the
        // plain empty text is shown.
        val hasError = state.hasLoaded && state.items.isEmpty() && !state.errorMessage.isNullOrBlank()
        // The loading snapshot covers the frame only before the first load completes with nothing
        // to show.
        renderSnapshotLoading(binding.frameLayout,Layouts.history_loading_layout,(!state.hasLoaded && state.items.isEmpty()))
        binding.recyclerView.isVisible = state.items.isNotEmpty()
        binding.emptyStateView.isVisible = state.hasLoaded && state.items.isEmpty() && state.hasLoaded
        binding.emptyStateView.text = getString(if (hasError) Strings.reload else Strings.empty_records)
        binding.emptyStateView.isEnabled = hasError
        // The list is compared by equality, so an unchanged list from a state that only changed
        // flags is not resubmitted.
        if (state.items != items) {
            items = state.items
            adapter.submitItems(state.items)
        }

    }



    private fun openFeedDetail(item: FeedBlock.ContentBlock) {
        // Items without a noteId cannot be selected in the detail page, so they are ignored.
        if (item.noteId.isBlank()) {
            return
        }
        val state = viewModel.videoStateFlow.value
        // The whole current list and its cursor are passed on, so the detail page can keep paging
        // from where this tab stopped.
        navigateMainWithBottomAnim(
            Ids.feedDetailFragment,
            FeedDetailFragment.createHistoryArgs(
                items = state.items,
                selectedId = item.noteId,
                hasMore = state.hasMore,
                nextCursorTime = state.nextCursorTime,
                nextCursorId = state.nextCursorId
            )
        )
    }

    override fun onDestroyView() {
        // The snapshot is removed before super, while the binding is still available.
        hideSnapshotView(binding.frameLayout)
        super.onDestroyView()
    }
}
