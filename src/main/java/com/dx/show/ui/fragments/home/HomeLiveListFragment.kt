/*
 * Shows live rooms in the shared home feed UI by mapping LiveRoomListViewModel state onto
 * ShortVideoFeedUiState. Once the adapter is ready, state is collected while the view is started
 * and every emission is applied. The default-items hook only triggers a load, a refresh reloads
 * the rooms, and a click on an item opens LiveRoomActivity with that item's id.
 */
package com.dx.show.ui.fragments.home

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.dx.show.app.adapter.HomeFeedAdapter
import com.dx.show.app.viewmodel.LiveRoomListState
import com.dx.show.app.viewmodel.LiveRoomListViewModel
import com.dx.show.app.viewmodel.ShortVideoFeedUiState
import com.dx.show.ui.activities.live.LiveRoomActivity
import kotlinx.coroutines.launch
import app.model.HomeFeedItem

class HomeLiveListFragment : BaseHomeFeedFragment<LiveRoomListViewModel>() {

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)
        requireBinding().root.setBackgroundColor(android.graphics.Color.WHITE)
    }

    override fun createViewModel(): LiveRoomListViewModel {
        val fragment: Fragment = requireParentFragment()
        // Scoped to the parent fragment, so the loaded rooms outlive this list's view.
        return ViewModelProvider(fragment)[LiveRoomListViewModel::class.java]
    }

    override fun getInitialState(): ShortVideoFeedUiState {
        // Reads the current value, so the first render matches whatever the view model already
        // holds.
        return viewModel.uiState.value.toFeedState()
    }

    override fun onFeedAdapterReady(adapter: HomeFeedAdapter) {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view stops and restarts on the next start, and the launch
            // ends with the view lifecycle.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect { state -> applyState(adapter, state.toFeedState()) }
            }
        }
    }

    override fun showDefaultItems(adapter: HomeFeedAdapter) {
        viewModel.ensureLoaded()
    }

    override fun onRefresh(adapter: HomeFeedAdapter) {
        viewModel.loadRooms()
    }

    override fun isItemClickHandled(item: HomeFeedItem): Boolean {
        LiveRoomActivity.start(requireContext(), item.id)
        // Returning true marks the click as consumed.
        return true
    }

    private fun LiveRoomListState.toFeedState(): ShortVideoFeedUiState {
        return ShortVideoFeedUiState(
            items = feedItems,
            isRefreshing = loading,
            isLoadingMore = false,
            lastRefreshTime = lastRefreshTime,
            hasLoaded = hasLoaded,
            errorMessage = error
        )
    }
}
