/*
 * Displays the user's visitor list in a pull-to-refresh list driven by state and one-off events
 * from MineVisitorsViewModel. initViews records the original paddings, wires the adapter, refresh
 * layout, retry area and insets, then starts collecting, with a loading skeleton shown until the
 * first state is rendered. renderVisitorsState turns each state into a choice between skeleton,
 * list and empty or error view, and hands the adapter a new list only when the list instance
 * changes. forceRefresh is shared by loadVisitors and the refresh listener, which reads it and
 * sets it back to true on every refresh.
 */
package com.dx.show.ui.fragments

import android.os.Bundle
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import app.logging.setDebouncedClickListener
import com.dx.show.app.adapter.MineVisitorsAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.viewmodel.MineVisitorsUiState
import com.dx.show.app.viewmodel.MineVisitorsViewModel
import com.dx.show.databinding.FragmentMineVisitorsBinding
import insets.WindowInsets
import kotlinx.coroutines.launch
import app.model.MineVisitorItem
import app.resources.LayoutIds2
import app.resources.ResourceIds
import app.resources.ResourceIds2
import app.toast.ToastHelper

class MineVisitorsFragment : BaseFragment<MineVisitorsViewModel, FragmentMineVisitorsBinding>() {

    override fun isLazyLoadEnabled() = true

    /**
     * The last list given to the adapter, compared by reference; null means the next rendered
     * state is always submitted.
     */
    private var visitors: List<MineVisitorItem>? = null
    private lateinit var visitorsAdapter: MineVisitorsAdapter
    private var forceRefresh = true
    /**
     * Base paddings kept so that inset updates add to the layout's own padding instead of piling
     * onto earlier insets.
     */
    private var headerPaddingTop = 0
    private var listPaddingBottom = 0

    override fun initViews(savedInstanceState: Bundle?) {
        // Read before setupInsets runs, so the stored values are the layout paddings and not ones
        // that already include insets.
        headerPaddingTop = binding.msvLayout.paddingTop
        listPaddingBottom = binding.rvGrid.paddingBottom
        setupActionButton()
        setupRecyclerView()
        setupRefreshLayout()
        setupEmptyState()
        observeViewModel()
        setupInsets()
        showSkeleton()
    }

    override fun initData() {
        loadVisitors(forceRequest = false)
    }

    private fun setupInsets() {
        collectEventFlow { insets ->
            applyHeaderPadding(binding.msvLayout, headerPaddingTop, insets.top)
            applyNavigationBarPadding(insets.bottom, binding.rvGrid, listPaddingBottom)
        }
    }

    private fun setupRecyclerView() {
        // Cleared with each new adapter, so a recreated view submits the first state even if the
        // view model hands back the same list instance.
        visitors = null
        visitorsAdapter = MineVisitorsAdapter(
            onActionClick = { visitor -> viewModel.toggleFollow(visitor.id) },
            onProfileClick = { visitor ->
                navigateCurrent(
                    ResourceIds.wu,
                    UserProfileFragment.createArgs(
                        nickname = visitor.nickname,
                        userId = visitor.userId,
                        avatarUrl = visitor.avatarUrl
                    )
                )
            }
        )
        binding.rvGrid.run {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = visitorsAdapter
            // Animations are off, so submitted lists show at once without change animations.
            itemAnimator = null
        }
    }

    private fun setupRefreshLayout() {
        binding.smartRefreshLayout.run {
            setLastRefreshTime(0L)
            setLoadMoreEnabled(false)
            setOnRefreshListener {
                // Reading then resetting means a false value affects only this one refresh; later
                // pulls pass true.
                val forceRequest = forceRefresh
                forceRefresh = true
                viewModel.refresh(forceRequest)
            }
            // Loading more is disabled, so any load-more callback is ended at once as
            // unsuccessful.
            setOnLoadMoreListener { binding.smartRefreshLayout.finishLoadMore(false) }
        }
    }

    private fun setupEmptyState() {
        binding.msvState.setDebouncedClickListener {
            // Taps retry only when there is an error message; on a plain empty view they do
            // nothing.
            if (!viewModel.uiState.value.errorMessage.isNullOrBlank()) {
                loadVisitors(forceRequest = true)
            }
        }
    }

    private fun setupActionButton() {
        binding.llFilterBar.setOnClickListener { navigateUp() }
    }

    private fun observeViewModel() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and restarts when it comes back,
            // so no rendering happens while the view is hidden.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect(::renderVisitorsState)
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.events.collect { event ->
                    when (event) {
                        is MineVisitorsViewModel.Event.Toast -> ToastHelper.showToast(event.message, event.type)
                    }
                }
            }
        }
    }

    private fun loadVisitors(forceRequest: Boolean) {
        val currentState = viewModel.uiState.value
        // Acts only on an explicit request or while the view model reports no completed load.
        if (forceRequest || currentState.hasLoaded.not()) {
            // Flag read by the refresh listener for the next refresh
            this.forceRefresh = forceRequest
            if (binding.smartRefreshLayout.isRefreshing.not()) {
                viewModel.refresh(forceRequest)
            }
        }
    }

    fun setLoadingVisible(show: Boolean) {
        if (show) showSkeleton() else hideSnapshotIfNeeded()
    }

    fun renderVisitorsState(state: MineVisitorsUiState) {
        if (!state.isRefreshing) {
            binding.smartRefreshLayout.finishRefresh()
        } else {
            binding.smartRefreshLayout.finishLoading()
        }
        binding.smartRefreshLayout.finishLoadMore(false)
        binding.smartRefreshLayout.setLastRefreshTime(state.lastRefreshTime)
        binding.smartRefreshLayout.setLoadMoreEnabled(false)

        // Example: hasLoaded false with no items shows the skeleton; hasLoaded true, no items and
        // the error "timeout" shows the enabled state view with the Rb text; with no error message
        // it shows Pb and stays disabled.
        val loading = state.hasLoaded.not() && state.items.isEmpty()
        val hasError = state.hasLoaded && state.items.isEmpty() && state.errorMessage.isNullOrBlank().not()
        val hasItems = state.items.isNotEmpty()
        val emptyVisible = state.hasLoaded && state.items.isEmpty() && loading.not()

        setLoadingVisible(loading)
        binding.rvGrid.isVisible = hasItems
        binding.msvState.isVisible = emptyVisible
        binding.msvState.text = getString(if (hasError) ResourceIds2.Rb else ResourceIds2.Pb)
        binding.msvState.isEnabled = hasError

        // Reference check, so re-emitting a state with the same list instance skips resubmission.
        if (state.items !== visitors) {
            visitors = state.items
            visitorsAdapter.submitItems(state.items)
        }
    }

    fun showSkeleton() {
        // Shows the LayoutIds2.e5 skeleton in layoutVisitorsLoading in place of rvVisitors until
        // setLoadingVisible(false) hides it.
        showSnapshot(binding.rootContainer, LayoutIds2.e5, binding.rvGrid)
    }
}
