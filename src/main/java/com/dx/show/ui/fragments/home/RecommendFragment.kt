/*
 * Shows the recommend feed using the view model owned by the parent container, so the container
 * and this list share one state. The initial state is the current uiState value, and later values
 * are collected while the view is started. A tap counts as handled when the parent, acting as a
 * HomeFeedItemSource, excludes the item's id. The item action toggles the short-video like.
 */
package com.dx.show.ui.fragments.home

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.dx.show.app.adapter.HomeFeedAdapter
import com.dx.show.app.viewmodel.HomeRecommendContainerViewModel
import com.dx.show.app.viewmodel.toggleShortVideoLike

import kotlinx.coroutines.launch

import app.model.HomeFeedItem

import app.homefeed.HomeFeedItemSource

class RecommendFragment : BaseHomeFeedFragment<HomeRecommendContainerViewModel>() {
    override fun createViewModel(): HomeRecommendContainerViewModel {
        // Without a HomeRecommendContainerFragment parent, it falls back to a provider scoped to
        // the parent fragment, so the instance is still shared. requireParentFragment throws if
        // there is no parent.
        return ((parentFragment as? HomeRecommendContainerFragment)?.containerViewModel())
            ?: ViewModelProvider(requireParentFragment())[HomeRecommendContainerViewModel::class.java]
    }

    override fun getInitialState() = viewModel.uiState.value

    override fun onFeedAdapterReady(adapter: HomeFeedAdapter) {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect { applyState(adapter, it) }
            }
        }
    }

    /**
     * Handled when the container's playback page holds the item and switches to it; otherwise the
     * item opens in the feed detail.
     */
    override fun isItemClickHandled(item: HomeFeedItem): Boolean {
        val ownerSource = parentFragment as? HomeFeedItemSource
        // Comparing with true makes a missing or non-source parent count as not handled, so the
        // item opens normally.
        return ownerSource?.isItemExcluded(item.id) == true
    }

    override fun showDefaultItems(adapter: HomeFeedAdapter) {
        viewModel.reload()
    }

    override fun onItemAction(item: HomeFeedItem) {
        viewModel.toggleShortVideoLike(item)
    }

    override fun onLoadMore(adapter: HomeFeedAdapter) {
        val currentState = viewModel.uiState.value
        // When hasMore is false it reports an idle load state with the last refresh time instead
        // of requesting another page.
        if (!currentState.hasMore) {
            updateRefreshLoadState(false, false, false, currentState.lastRefreshTime)
            return
        }
        viewModel.loadMore()
    }

    override fun onRefresh(adapter: HomeFeedAdapter) {
        viewModel.refresh()
    }
}
