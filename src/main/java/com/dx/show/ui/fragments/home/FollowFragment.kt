/*
 * Shows the follow feed on top of BaseHomeFeedFragment, passing reloads, refreshes, paging and
 * item actions to FollowViewModel and drawing its state through applyState. Detail arguments are
 * built from the state's current item ids and paging cursor, so the detail screen can go on with
 * the same list.
 */
package com.dx.show.ui.fragments.home

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.model.HomeFeedItem
import com.dx.show.app.adapter.HomeFeedAdapter
import com.dx.show.app.viewmodel.FeedSource
import com.dx.show.app.viewmodel.FollowViewModel
import com.dx.show.ui.fragments.FeedDetailFragment
import kotlinx.coroutines.launch

class FollowFragment : BaseHomeFeedFragment<FollowViewModel>() {
    override fun onFeedAdapterReady(adapter: HomeFeedAdapter) {
        // Collection runs only while the view is at least STARTED, restarts each time it returns
        // there, and ends with the view's lifecycle.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { state ->
                    applyState(adapter, state)
                }
            }
        }
    }

    /**
     * Default content is a fresh reload from the view model, not locally built items.
     */
    override fun showDefaultItems(adapter: HomeFeedAdapter) {
        viewModel.reload()
    }

    override fun onItemAction(item: HomeFeedItem) {
        viewModel.onItemAction(item)
    }

    override fun onLoadMore(adapter: HomeFeedAdapter) {
        // When hasMore is true the next page is requested through loadPage without refresh;
        // otherwise the call goes to loadMore.
        val currentState = viewModel.state.value
        if (currentState.hasMore) {
            viewModel.loadPage(refresh = false)
        } else {
            viewModel.loadMore()
        }
    }

    override fun onRefresh(adapter: HomeFeedAdapter) {
        viewModel.refresh()
    }

    override fun buildDetailArgs(item: HomeFeedItem): Bundle {
        val currentState = viewModel.state.value
        // Null or blank ids are dropped, so the index counts within the filtered list. If the
        // tapped item's id is missing, indexOf gives -1, which is raised to 0, and the detail
        // opens at the first note.
        val itemIds = currentState.items.mapNotNull { currentItem ->
            currentItem.id?.takeIf { itemId -> itemId.isNotBlank() }
        }
        return FeedDetailFragment.createFeedListArgs(
            noteIds = itemIds,
            initialIndex = itemIds.indexOf(item.id).coerceAtLeast(0),
            source = FeedSource.FOLLOW,
            hasMore = currentState.hasMore,
            nextCursorTime = currentState.nextCursorTime,
            nextCursorId = currentState.nextCursorId
        )
    }
}
