/*
 * Shows a refreshable list of live rooms and opens a room screen when one is tapped. initPage
 * connects the list, the back button and pull-to-refresh to the view model's loadRooms. It then
 * collects uiState while the screen is at least started. Each state updates the refresh indicator,
 * the adapter, the empty view and the list's visibility. lastMessage stops the same error from
 * being toasted again. loadRooms is called during setup and again from onResume.
 */
package com.dx.show.ui.activities.live

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.dx.show.app.adapter.LiveRoomAdapter
import com.dx.show.app.core.base.BaseActivity
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.viewmodel.LiveRoomListViewModel
import com.dx.show.databinding.ActivityLiveRoomListBinding
import app.logging.setDebouncedClickListener
import kotlinx.coroutines.launch
import app.resources.ResourceIds2
import app.toast.ToastHelper

class LiveRoomListActivity : BaseActivity<LiveRoomListViewModel, ActivityLiveRoomListBinding>() {

    companion object

    /**
     * The tapped room's id goes to LiveRoomActivity.start, with this activity as the context.
     */
    private val adapter = LiveRoomAdapter { room ->
        LiveRoomActivity.start(this, room.id)
    }
    
    /**
     * Holds the last error passed to the toast. Any change, including back to null, updates it and
     * calls showToast with the new value.
     */
    private var lastMessage: String? = null

    override fun initPage(savedInstanceState: Bundle?) {
        binding.roomList.layoutManager = LinearLayoutManager(this)
        binding.roomList.adapter = adapter
        binding.imageView.setDebouncedClickListener {
            finish()
        }

        // Setup refresh layout
        binding.refreshLoadLayout.setLoadMoreEnabled(false)  // No load more needed for room list
        // Only pull-down refresh is wired; load-more is turned off above.
        binding.refreshLoadLayout.setOnRefreshListener {
            viewModel.loadRooms()
        }

        // Setup State Flow
        lifecycleScope.launch {
            // Collection stops below STARTED and restarts on return. The restart delivers the
            // current state again, but lastMessage keeps a repeated error from being toasted
            // twice.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect { state ->
                    // Handle refresh state
                    if (state.loading) {
                        binding.refreshLoadLayout.startRefreshing()
                    } else {
                        binding.refreshLoadLayout.finishRefresh()
                    }
                    
                    // Update adapter
                    adapter.submitList(state.rooms)
                    
                    // Update last refresh time
                    binding.refreshLoadLayout.setLastRefreshTime(state.lastRefreshTime)
                    
                    // Update empty state
                    binding.emptyStateView.visibility = if (state.hasLoaded && state.rooms.isEmpty()) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    // The empty view appears only after a load with no rooms. For example,
                    // hasLoaded true, rooms empty and error "timeout" show the error text and hide
                    // the list.
                    binding.emptyStateView.text = if (state.error.isNullOrBlank().not()) {
                        getString(ResourceIds2.liveRoomsErrorText)
                    } else {
                        getString(ResourceIds2.liveRoomsEmptyText)
                    }
                    binding.roomList.visibility = if (state.rooms.isEmpty()) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                    
                    // Show error/message
                    if (state.error != lastMessage) {
                        lastMessage = state.error
                        ToastHelper.showToast(state.error, ToastType.Confirmation)
                    }
                }
            }
        }

        // Allow retry by tapping empty state
        binding.emptyStateView.setOnClickListener {
            // Taps retry only when the current state holds a non-blank error. A plain empty result
            // ignores taps.
            val error = viewModel.uiState.value.error
            if (!error.isNullOrBlank()) {
                binding.refreshLoadLayout.autoRefresh()
            }
        }

        applyWindowInsets()
        viewModel.loadRooms()
    }

    private fun applyWindowInsets() {
        val root = binding.root
        // The base padding is read once, so each insets callback adds to the original values
        // rather than to padding already adjusted.
        val start = root.paddingLeft
        val top = root.paddingTop
        val end = root.paddingRight
        val bottom = root.paddingBottom
        observeSystemBarsState { i ->
            root.setPadding(start + i.left, top + i.top, end + i.right, bottom + i.bottom)
        }
    }

    override fun onResume() {
        super.onResume()
        // Refresh data when page resumes
        if (binding != null) {
            // Reloads on every resume, in addition to the load started in initPage.
            viewModel.loadRooms()
        }
    }
}
