/*
 * Shows a refreshable list of frequent viewers from MineFrequentViewersViewModel. initViews wires
 * the list, pull-to-refresh, the retry view and two collectors that run while the view is at least
 * STARTED: UI state goes to renderState, and one-off events become toasts. initData asks for the
 * first load with refresh(false), while pull-to-refresh and retry pass true. Insets are added to
 * paddings read once from the layout, so repeated inset updates never stack.
 */
package com.dx.show.ui.fragments

import android.os.Bundle
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import app.logging.setDebouncedClickListener
import app.model.FrequentViewerItem
import app.resources.LayoutIds2
import app.resources.ResourceIds
import app.resources.ResourceIds2
import app.toast.ToastHelper
import com.dx.show.app.adapter.MineFrequentViewersAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.viewmodel.MineFrequentViewersUiState
import com.dx.show.app.viewmodel.MineFrequentViewersViewModel
import com.dx.show.databinding.FragmentMineFrequentViewersBinding
import kotlinx.coroutines.launch

/**
 * "Frequent viewers" page of the Mine tab: the people who viewed the user most, grouped by date,
 * with a follow button per row. Same flow as MineVisitorsFragment.
 */
class MineFrequentViewersFragment :
    BaseFragment<MineFrequentViewersViewModel, FragmentMineFrequentViewersBinding>() {

    /**
     * The list last handed to the adapter. renderState compares it by identity, so a state
     * emission that only changes flags does not resubmit the same items.
     */
    private var viewers: List<FrequentViewerItem>? = null
    private lateinit var viewersAdapter: MineFrequentViewersAdapter
    private var headerPaddingTop = 0
    private var listPaddingBottom = 0

    override fun isLazyLoadEnabled() = true

    override fun initViews(savedInstanceState: Bundle?) {
        headerPaddingTop = binding.constraintLayout.paddingTop
        listPaddingBottom = binding.recyclerView.paddingBottom
        binding.imageView.setOnClickListener { navigateUp() }
        // Reset because a recreated view gets a new adapter, which must receive the current items
        // even if the state still holds the same list instance.
        viewers = null
        viewersAdapter = MineFrequentViewersAdapter(
            onActionClick = { viewer -> viewModel.toggleFollow(viewer.id) },
            onProfileClick = { viewer ->
                navigateCurrent(
                    ResourceIds.wu,
                    UserProfileFragment.createArgs(viewer.nickname, viewer.userId, viewer.avatarUrl)
                )
            }
        )
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = viewersAdapter
        binding.recyclerView.itemAnimator = null
        binding.refreshLayout.setLoadMoreEnabled(false)
        binding.refreshLayout.setOnRefreshListener { viewModel.refresh(true) }
        binding.emptyStateView.setDebouncedClickListener {
            // Only an error state makes the empty view act as a retry button; taps on the plain
            // empty state do nothing.
            if (!viewModel.state.value.errorMessage.isNullOrBlank()) viewModel.refresh(true)
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect(::renderState)
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.events.collect { event ->
                    when (event) {
                        is MineFrequentViewersViewModel.ViewerEvent.Toast -> ToastHelper.showToast(event.message, event.type)
                    }
                }
            }
        }
        collectEventFlow { insets ->
            applyHeaderPadding(binding.constraintLayout, headerPaddingTop, insets.top)
            applyNavigationBarPadding(insets.bottom, binding.recyclerView, listPaddingBottom)
        }
        showSnapshot(binding.frameLayout, LayoutIds2.e5, binding.recyclerView)
    }

    override fun initData() {
        viewModel.refresh(false)
    }

    private fun renderState(state: MineFrequentViewersUiState) {
        if (!state.isRefreshing) binding.refreshLayout.finishRefresh()
        binding.refreshLayout.setLastRefreshTime(state.lastRefreshTime)
        // Example: before the first load ends with no items, loading is true and the snapshot
        // stays. After a load with no items and an error message, hasError picks ResourceIds2.Rb
        // and enables the view. Without an error message it picks ResourceIds2.Pb and the view
        // stays disabled.
        val loading = !state.hasLoaded && state.items.isEmpty()
        val hasError = state.hasLoaded && state.items.isEmpty() && !state.errorMessage.isNullOrBlank()
        if (!loading) hideSnapshotIfNeeded()
        binding.recyclerView.isVisible = state.items.isNotEmpty()
        binding.emptyStateView.isVisible = state.hasLoaded && state.items.isEmpty()
        binding.emptyStateView.text = getString(if (hasError) ResourceIds2.Rb else ResourceIds2.Pb)
        binding.emptyStateView.isEnabled = hasError
        if (state.items !== viewers) {
            viewers = state.items
            viewersAdapter.submitItems(state.items)
        }
    }
}
