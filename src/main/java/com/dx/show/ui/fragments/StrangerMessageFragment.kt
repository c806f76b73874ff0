/*
 * Shows the conversations held by StrangerMessageViewModel in a list, with an empty view and a
 * pull-to-refresh layout that follow the view model's uiState. initViews runs its setup in a fixed
 * order: it saves the layout's own paddings before inset handling starts, and it builds the
 * adapter before starting the flow that writes to it. Each emitted state is collected only while
 * the view is at least STARTED, and it updates the list, the empty view and the refresh indicator.
 * Tapping a conversation opens ConversationMessageFragment with its type, target id and name.
 * initData asks for conversations without forcing a reload.
 */
package com.dx.show.ui.fragments

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.dx.show.app.adapter.ConversationListAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.viewmodel.ConversationListViewModel
import com.dx.show.app.viewmodel.StrangerMessageViewModel
import com.dx.show.databinding.FragmentStrangerMessageBinding
import app.toast.observeRevisions
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import app.model.ConversationItem
import app.resources.ResourceIds

class StrangerMessageFragment : BaseFragment<StrangerMessageViewModel, FragmentStrangerMessageBinding>() {

    private lateinit var conversationAdapter: ConversationListAdapter
    /**
     * Base top padding of the toolbar layout, passed again with the status bar height on every
     * insets event.
     */
    private var headerTopPadding = 0
    private var listBottomPadding = 0

    override fun isApplyInsetsEnabled(): Boolean = true

    override fun isLazyLoadEnabled(): Boolean = false

    override fun initViews(savedInstanceState: Bundle?) {
        // The hasOpened check is backed by isInitialized(), and the refresh goes through
        // reloadWhenIdle rather than reload.
        observeRevisions(
            hasOpened = { isInitialized() },
            refresh = { viewModel.reloadWhenIdle() }
        )
        // Read before setupWindowInsets so the saved values are the layout's own paddings, not
        // ones already changed for insets.
        headerTopPadding = binding.toolbarLayout.paddingTop
        listBottomPadding = binding.messageList.paddingBottom
        setupBackButton()
        setupConversationList()
        setupRefresh()
        // Runs after setupConversationList because each emission calls submitList on the lateinit
        // conversationAdapter.
        launchConversationFlow()
        setupWindowInsets()
    }

    override fun initData() {
        viewModel.fetchConversations(force = false)
    }

    private fun setupWindowInsets() {
        collectEventFlow { insets ->
            applyHeaderPadding(binding.toolbarLayout, headerTopPadding, insets.statusBarHeight)
            applyNavigationBarPadding(insets.navigationBarHeight, binding.messageList, listBottomPadding)
        }
    }

    private fun setupConversationList() {
        // The adapter starts from the items already in uiState.value, so known data shows before
        // the first collected emission.
        conversationAdapter = ConversationListAdapter(viewModel.uiState.value.items) { conversation ->
            navigateCurrent(
                ResourceIds.conversationMessageFragment,
                ConversationMessageFragment.createArguments(
                    conversationType = conversation.type,
                    targetId = conversation.targetId,
                    title = conversation.name
                )
            )
        }
        binding.messageList.layoutManager = LinearLayoutManager(requireContext())
        binding.messageList.adapter = conversationAdapter
    }

    private fun setupRefresh() {
        // Starts at 0 and is replaced by value.lastRefreshTime on each emitted state.
        binding.refreshLayout.setLastRefreshTime(0L)
        binding.refreshLayout.setOnRefreshListener {
            viewModel.reload()
        }
        binding.refreshLayout.setLoadMoreEnabled(false)
    }

    private fun setupBackButton() {
        // A click anywhere on contentFrame, not a dedicated button, navigates up.
        binding.contentFrame.setOnClickListener { navigateUp() }
    }

    private fun launchConversationFlow() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is cancelled when the view drops below STARTED and restarts when it comes
            // back.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect(ConversationCollector())
            }
        }
    }

    private inner class ConversationCollector : FlowCollector<ConversationListViewModel.UiState> {
        override suspend fun emit(value: ConversationListViewModel.UiState) {
            // Items may hold entries other than ConversationItem.Conversation. With hasLoaded
            // true, isRefreshing false and only such entries listed, the empty view still shows.
            conversationAdapter.submitList(value.items)
            // The empty state shows only once loading is done and no conversation entry is listed.
            binding.emptyView.visibility =
                if (value.hasLoaded && !value.isRefreshing && value.items.none { it is ConversationItem.Conversation }) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            // Pull-to-refresh and reloads started elsewhere both drive the same indicator through
            // isRefreshing.
            if (value.isRefreshing) {
                binding.refreshLayout.showRefreshing()
            } else {
                binding.refreshLayout.finishRefresh()
            }
            binding.refreshLayout.setLastRefreshTime(value.lastRefreshTime)
        }
    }
}
