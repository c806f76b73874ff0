/*
 * Connects the nearby home feed list to NearbyViewModel. While the view is started, it collects
 * the view model's state and passes each value to applyState. It sends refresh, load-more and item
 * actions to the view model. Opening an item builds detail arguments from the current state's ids
 * and paging cursor, so the detail screen can page through the same list.
 */
package com.dx.show.ui.fragments.home

import android.os.Bundle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.dx.show.app.adapter.HomeFeedAdapter
import com.dx.show.app.viewmodel.FeedSource
import com.dx.show.app.viewmodel.NearbyViewModel
import com.dx.show.ui.fragments.FeedDetailFragment

import kotlinx.coroutines.launch

import app.model.HomeFeedItem

class NearbyFragment : BaseHomeFeedFragment<NearbyViewModel>() {
    override fun onFeedAdapterReady(adapter: HomeFeedAdapter) {
        // The scope and lifecycle come from viewLifecycleOwner, so collection stops when the view
        // is destroyed. It pauses below STARTED and restarts on the next start.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { applyState(adapter, it) }
            }
        }
    }

    override fun showDefaultItems(adapter: HomeFeedAdapter) {
        viewModel.onRefresh()
    }

    override fun onItemAction(item: HomeFeedItem) {
        viewModel.onItemClicked(item)
    }

    override fun onLoadMore(adapter: HomeFeedAdapter) {
        val currentState = viewModel.state.value
        // With no further pages it reports an idle load state, keeping the last refresh time, and
        // sends no request.
        if (!currentState.hasMore) {
            updateRefreshLoadState(false, false, false, currentState.lastRefreshTime)
            return
        }
        viewModel.loadMore()
    }

    override fun onRefresh(adapter: HomeFeedAdapter) {
        viewModel.refresh()
    }

    override fun buildDetailArgs(item: HomeFeedItem): Bundle {
        val state = viewModel.state.value
        // Blank ids are dropped, so indexes count positions in this filtered list: for item ids a,
        // blank, b, tapping b gives index 1.
        val videoIds = state.items.mapNotNull { feedItem ->
            feedItem.id.takeIf { it.isNotBlank() }
        }
        // If the tapped id is not in the list, for example because it is blank, the detail opens
        // at index 0.
        val currentIndex = videoIds.indexOf(item.id).takeIf { it >= 0 } ?: 0
        return FeedDetailFragment.createFeedListArgs(
            noteIds = videoIds,
            initialIndex = currentIndex,
            source = FeedSource.NEARBY,
            nextCursorTime = state.nextCursorTime,
            nextCursorId = state.nextCursorId,
            hasMore = state.hasMore
        )
    }
}
