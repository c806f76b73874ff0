/*
 * Shows a paged list of platform message threads and opens a conversation screen when a thread is
 * tapped. initViews saves the layout's original paddings, then wires clicks, the recycler, the
 * refresh and load-more listeners, state collection and insets; initData shows the refresh
 * indicator and starts the first load. The refresh listeners only call into the view model, while
 * the state collector finishes the indicators, fills the list and swaps in the empty or error
 * view. A separate events flow turns mark-all-read outcomes into toasts.
 */
package com.dx.show.ui.fragments

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.dx.show.app.adapter.PlatformMessageThreadAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.decoration.ProfileSocialPostDecoration as InteractionListDecoration
import com.dx.show.app.viewmodel.MarkReadResult
import com.dx.show.app.viewmodel.PlatformMessageListViewModel
import com.dx.show.databinding.FragmentPlatformMessageListBinding
import kotlinx.coroutines.launch
import app.resources.ResourceIds
import app.resources.StringIds as ResourceStrings
import app.toast.ToastHelper

class PlatformMessageListFragment : BaseFragment<PlatformMessageListViewModel, FragmentPlatformMessageListBinding>() {

    /**
     * Base paddings taken from the layout, passed to the inset handlers along with each inset
     * value.
     */
    private var topPadding = 0
    private var bottomPadding = 0

    private lateinit var messageAdapter: PlatformMessageThreadAdapter

    private var autoShowTeenMode = false

    private val isEdgeToEdge: Boolean = true

    override fun initViews(savedInstanceState: Bundle?) {
        // Must run before setupInsets, which reads these values.
        topPadding = binding.topFrame.paddingTop
        bottomPadding = binding.recyclerView.paddingBottom
        setupClicks()
        setupRecycler()
        setupRefresh()
        observeState()
        setupInsets()
    }

    override fun initData() {
        binding.refreshLayout.startRefreshing()
        viewModel.reload()
    }

    private fun setupInsets() {
        // Each emitted inset value reapplies header and list padding from the saved base values.
        collectEventFlow {
            applyHeaderPadding(binding.topFrame, topPadding, it.top)
            applyNavigationBarPadding(it.bottom, binding.recyclerView, bottomPadding)
        }
    }

    private fun setupRecycler() {
        messageAdapter = PlatformMessageThreadAdapter { item ->
            navigateCurrent(
                ResourceIds.messageConversation,
                PlatformMessageConversationFragment.createArguments(item),
            )
        }
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = messageAdapter
        // Adds the decoration only when the list has none, so a second call here cannot stack a
        // duplicate.
        if (binding.recyclerView.itemDecorationCount == 0) {
            binding.recyclerView.addItemDecoration(InteractionListDecoration())
        }
    }

    private fun setupRefresh() {
        binding.emptyStateView.setOnClickListener {
            // Tapping the empty view retries only after a failed load; taps on a successful empty
            // list do nothing.
            val hasError = !viewModel.state.value.errorMessage.isNullOrBlank()
            if (hasError) {
                binding.refreshLayout.autoRefresh()
            }
        }
        binding.refreshLayout.setLastRefreshTime(0)
        binding.refreshLayout.setOnRefreshListener {
            viewModel.reload()
        }
        // A page is requested only when no refresh or page load is running and more pages exist;
        // otherwise the footer is closed at once, with hasMore passed through.
        binding.refreshLayout.setOnLoadMoreListener {
            val currentState = viewModel.state.value
            if (!currentState.isRefreshing && !currentState.isLoadingMore && currentState.hasMore) {
                viewModel.loadMore()
            } else {
                binding.refreshLayout.finishLoadMore(currentState.hasMore)
            }
        }
    }

    private fun setupClicks() {
        binding.topFrame.setOnClickListener {
            navigateUp()
        }
        // Disabled and dimmed to half opacity by the state collector while state.isMarkingAllRead
        // is true.
        binding.textView.setOnClickListener {
            viewModel.refresh()
        }
    }

    /**
     * isEdgeToEdge is fixed at true, so lazy loading is always enabled.
     */
    override fun isLazyLoadEnabled(): Boolean = isEdgeToEdge

    override fun shouldAutoShowTeenMode(): Boolean = autoShowTeenMode

    private fun observeState() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collects only while the view is at least STARTED and restarts when it returns; the
            // two child launches collect state and events concurrently.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.state.collect { state ->
                        binding.textView.isEnabled = !state.isMarkingAllRead
                        binding.textView.alpha = if (state.isMarkingAllRead) 0.5f else 1f
                        messageAdapter.submitItems(state.items)

                        if (state.isRefreshing) {
                            binding.refreshLayout.startRefreshing()
                        } else {
                            binding.refreshLayout.finishRefresh()
                        }
                        // While a page load runs the footer keeps spinning; once it ends,
                        // finishLoadMore receives hasMore.
                        if (!state.isLoadingMore) {
                            binding.refreshLayout.finishLoadMore(state.hasMore)
                        }

                        // The empty view appears only after a load has finished with no items. For
                        // example, hasLoaded true, no items and errorMessage "timeout" show the
                        // load-failed text and hide the list.
                        val showEmpty = state.hasLoaded && state.items.isEmpty()
                        binding.emptyStateView.visibility = if (showEmpty) View.VISIBLE else View.GONE
                        binding.emptyStateView.text = (
                            getString(
                                if (!state.errorMessage.isNullOrBlank()) ResourceStrings.messageLoadFailed
                                else ResourceStrings.messageListEmpty
                            )
                        )
                        binding.recyclerView.visibility = if (showEmpty) View.GONE else View.VISIBLE
                        binding.refreshLayout.setLastRefreshTime(state.lastRefreshTime)
                        // Load-more stays off for an empty list or the last page.
                        binding.refreshLayout.setLoadMoreEnabled(state.items.isNotEmpty() && state.hasMore)
                    }
                }
                launch {
                    viewModel.events.collect { event ->
                        when (event) {
                            MarkReadResult.AllRead -> ToastHelper.showToast(
                                getString(ResourceStrings.allMessagesRead),
                                ToastType.Notice,
                            )
                            is MarkReadResult.Error -> ToastHelper.showToast(
                                event.message,
                                ToastType.Confirmation,
                            )
                        }
                    }
                }
            }
        }
    }
}
