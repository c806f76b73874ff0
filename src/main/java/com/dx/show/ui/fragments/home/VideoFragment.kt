/*
 * Shows the short-video tab of the home feed on top of BaseHomeFeedFragment, sharing a
 * HomeVideoListViewModel with its parent. State flows from the view model's uiState into the
 * adapter, while refresh, load-more, reload and like actions go back to the view model. Item taps
 * are handed to a HomeVideoContainerFragment parent for playback.
 */
package com.dx.show.ui.fragments.home

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.model.HomeFeedItem
import com.dx.show.app.adapter.HomeFeedAdapter
import com.dx.show.app.viewmodel.HomeVideoListViewModel
import com.dx.show.app.viewmodel.ShortVideoFeedUiState
import com.dx.show.app.viewmodel.toggleShortVideoLike
import kotlinx.coroutines.launch

class VideoFragment : BaseHomeFeedFragment<HomeVideoListViewModel>() {
    override fun getInitialState(): ShortVideoFeedUiState = viewModel.uiState.value

    /**
     * Prefers the container's own view model, otherwise one scoped to the parent fragment, so the
     * tab and its parent share state; requireParentFragment throws if there is no parent.
     */
    override fun createViewModel(): HomeVideoListViewModel {
        val parentVideoViewModel = (parentFragment as? HomeVideoContainerFragment)
            ?.videoListViewModel
        if (parentVideoViewModel != null) {
            return parentVideoViewModel
        }
        return ViewModelProvider(requireParentFragment()).get(HomeVideoListViewModel::class.java)
    }

    override fun onFeedAdapterReady(adapter: HomeFeedAdapter) {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection runs only while the view is at least STARTED and restarts each time it
            // returns to that state.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect { state ->
                    applyState(adapter, state)
                }
            }
        }
    }

    override fun isItemClickHandled(item: HomeFeedItem): Boolean {
        (parentFragment as? HomeVideoContainerFragment)?.playItem(item)
        // Reports the click as handled even when the parent is not a video container and nothing
        // plays.
        return true
    }

    override fun showDefaultItems(adapter: HomeFeedAdapter) {
        viewModel.reload()
    }

    override fun onItemAction(item: HomeFeedItem) {
        viewModel.toggleShortVideoLike(item)
    }

    override fun onRefresh(adapter: HomeFeedAdapter) {
        viewModel.refresh()
    }

    override fun onLoadMore(adapter: HomeFeedAdapter) {
        val currentState = viewModel.uiState.value
        // With no further pages no request is made; the loading indicators are stopped and the
        // last refresh time is kept.
        if (!currentState.hasMore) {
            // 没有更多数据时只结束加载状态
            updateRefreshLoadState(
                isRefreshing = false,
                isLoadingMore = false,
                hasMore = false,
                lastRefreshTime = currentState.lastRefreshTime
            )
            return
        }
        viewModel.loadMore()
    }
}
