/*
 * Shows a paged list of follower interactions and drives a refresh layout and recycler view from a
 * view model's UI state. initViews wires the click handlers, the adapter, the refresh and
 * load-more listeners, the state collectors and the inset padding. initData then shows the refresh
 * indicator and asks the view model to reload. Each uiState emission collected while the view is
 * STARTED updates the title, list contents, indicators and empty view, while a separate event flow
 * turns mark-read results into toasts. The last submitted list is kept so that repeated emissions
 * don't resubmit it.
 */
package com.dx.show.ui.fragments

import android.os.Bundle
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.dx.show.app.adapter.InteractionFollowerAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.decoration.ProfileSocialPostDecoration as InteractionListDecoration
import com.dx.show.app.viewmodel.InteractionFollowerViewModel
import com.dx.show.app.viewmodel.InteractionListUiState
import com.dx.show.app.viewmodel.MarkReadResult
import com.dx.show.databinding.FragmentInteractionFollowerBinding
import kotlinx.coroutines.launch
import app.model.InteractionFollowerItem
import app.resources.ResourceIds
import app.resources.ResourceIds2
import app.toast.ToastHelper

class InteractionFollowerFragment : BaseFragment<InteractionFollowerViewModel, FragmentInteractionFollowerBinding>() {

    override fun isLazyLoadEnabled(): Boolean = true

    override fun shouldAutoShowTeenMode(): Boolean = false

    private lateinit var followerAdapter: InteractionFollowerAdapter
    private var followers: List<InteractionFollowerItem>? = null
    private var headerTopPadding = 0
    private var listBottomPadding = 0

    override fun initViews(savedInstanceState: Bundle?) {
        // The base paddings are captured once, before setupInsets runs, and are passed alongside
        // every later inset value.
        headerTopPadding = requireBinding().root.paddingTop
        listBottomPadding = requireBinding().recyclerView.paddingBottom
        setupButtons()
        setupFollowerList()
        setupRefresh()
        observeState()
        setupInsets()
    }

    override fun initData() {
        requireBinding().refreshLayout.showRefreshing()
        viewModel.reload()
    }

    private fun setupInsets() {
        collectEventFlow { insets ->
            applyHeaderPadding(requireBinding().root, headerTopPadding, insets.top)
            applyNavigationBarPadding(insets.bottom, requireBinding().recyclerView, listBottomPadding)
        }
    }

    private fun setupButtons() {
        requireBinding().leftFrame.setOnClickListener { navigateUp() }
        // render disables and fades this title while isMarkingAllRead is true, so taps are ignored
        // during that work.
        requireBinding().titleText.setOnClickListener { viewModel.refresh() }
    }

    private fun setupFollowerList() {
        // Cleared because a new adapter is created below, so the first render always submits its
        // items.
        followers = null
        followerAdapter = InteractionFollowerAdapter(
            onActionClick = { viewModel.toggleFollow(it.id) },
            onProfileClick = { item ->
                navigateCurrent(
                    ResourceIds.userProfileFragment,
                    UserProfileFragment.createArgs(item.nickname, item.id.toString(), item.avatarUrl)
                )
            },
        )
        requireBinding().recyclerView.layoutManager = LinearLayoutManager(requireContext())
        requireBinding().recyclerView.adapter = followerAdapter
        // The decoration is only added when none is present, so running setup again doesn't stack
        // a second one.
        if (requireBinding().recyclerView.itemDecorationCount == 0) {
            requireBinding().recyclerView.addItemDecoration(InteractionListDecoration())
        }
    }

    private fun setupRefresh() {
        // Tapping the empty state retries only after a failed load
        requireBinding().emptyStateView.setOnClickListener {
            if (viewModel.uiState.value.errorMessage.isNullOrBlank().not()) {
                requireBinding().refreshLayout.autoRefresh()
            }
        }
        requireBinding().refreshLayout.setLastRefreshTime(0L)
        requireBinding().refreshLayout.setOnRefreshListener { viewModel.reload() }
        requireBinding().refreshLayout.setOnLoadMoreListener {
            val state = viewModel.uiState.value
            // When a load is already running or no pages remain, the gesture is closed at once,
            // and passing hasMore lets the footer show whether more data exists.
            if (state.isRefreshing || state.isLoadingMore || !state.hasMore) {
                requireBinding().refreshLayout.finishLoadMore(state.hasMore)
            } else {
                viewModel.loadMore()
            }
        }
    }

    private fun observeState() {
        // Collection is tied to the view's lifecycle: both collectors are cancelled when the view
        // stops and restarted at STARTED.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.uiState.collect(::render)
                }
                launch {
                    viewModel.eventFlow.collect(::handleEvent)
                }
            }
        }
    }

    private suspend fun render(state: InteractionListUiState<InteractionFollowerItem>) {
        val binding = requireBinding()
        binding.titleText.isEnabled = state.isMarkingAllRead.not()
        binding.titleText.alpha = if (state.isMarkingAllRead) 0.5f else 1f

        // This is an identity check, so only a new list instance is submitted; an emission that
        // only flips isRefreshing keeps the same items reference and skips submitItems.
        if (state.items !== followers) {
            followers = state.items
            followerAdapter.submitItems(state.items)
        }

        if (state.isRefreshing) binding.refreshLayout.showRefreshing() else binding.refreshLayout.finishRefresh()
        // While a page is loading, the footer is left running and is finished on a later emission.
        if (state.isLoadingMore.not()) binding.refreshLayout.finishLoadMore(state.hasMore)

        // This requires hasLoaded, so the empty list present before the first response doesn't
        // flash the empty view; the error text is chosen whenever errorMessage is non-blank.
        val showEmpty = state.hasLoaded && state.items.isEmpty()
        binding.emptyStateView.isVisible = showEmpty
        binding.emptyStateView.text = (
            getString(
                if (state.errorMessage.isNullOrBlank()) {
                    ResourceIds2.emptyStateNoDataText
                } else {
                    ResourceIds2.emptyStateErrorText
                }
            )
        )
        binding.recyclerView.isVisible = showEmpty.not()
        binding.refreshLayout.setLastRefreshTime(state.lastRefreshTime)
        // Needs both conditions, so 0 items with hasMore true keeps load-more disabled and only
        // pull-to-refresh can load.
        binding.refreshLayout.setLoadMoreEnabled(state.items.isNotEmpty() && state.hasMore)
    }

    private suspend fun handleEvent(event: MarkReadResult) {
        when (event) {
            MarkReadResult.AllRead -> {
                ToastHelper.showToast(getString(ResourceIds2.allReadNotice), ToastType.Notice)
            }

            is MarkReadResult.Error -> {
                // Error toasts show the view model's message text directly rather than a resource
                // string.
                ToastHelper.showToast(event.message, ToastType.Confirmation)
            }
        }
    }
}
