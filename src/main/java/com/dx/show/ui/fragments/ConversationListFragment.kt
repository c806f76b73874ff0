/*
 * Shows the conversations page of the messages tab as a list driven by
 * ConversationListViewModel.uiState, rendered into the adapter, the empty state and the refresh
 * header. The first load comes from initData without forcing it. Pull to refresh calls reload.
 * Taps open ConversationMessageFragment with the item's type, target id and name. A scanned value
 * arrives through handleScanResult and is handled in the view's coroutine scope, so it needs a
 * live view.
 */
package com.dx.show.ui.fragments

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import app.model.ConversationItem
import app.resources.ResourceIds
import com.dx.show.app.adapter.ConversationListAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.viewmodel.ConversationListViewModel
import com.dx.show.databinding.FragmentConversationListBinding
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * The conversations page of the messages tab: friends' and groups' conversations, newest first,
 * with unread counts; a tap opens the chat. Pull to refresh reloads the list.
 */
class ConversationListFragment : BaseFragment<ConversationListViewModel, FragmentConversationListBinding>() {

    /**
     * Created in initViews; other classes can read the adapter but only this fragment assigns it.
     */
    lateinit var conversationAdapter: ConversationListAdapter
        private set

    override fun initViews(savedInstanceState: Bundle?) {
        // This fragment is a page inside the messages tab, so its back icon is hidden.
        binding.backIcon.visibility = View.GONE
        // The adapter is seeded with the current items so a recreated view is not empty before the
        // first state arrives.
        conversationAdapter = ConversationListAdapter(viewModel.uiState.value.items) { conversation ->
            navigateMainWithDefaultAnim(
                ResourceIds.conversationMessageFragment,
                ConversationMessageFragment.createArguments(
                    conversationType = conversation.type,
                    targetId = conversation.targetId,
                    title = conversation.name
                )
            )
        }
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = conversationAdapter
        // Only pull to refresh is used; loading more at the bottom is turned off.
        binding.recyclerRefresh.setLoadMoreEnabled(false)
        binding.recyclerRefresh.setOnRefreshListener { viewModel.reload() }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                ConversationListFlowCollector(this@ConversationListFragment)
            }
        }
    }

    override fun initData() {
        // force = false lets the view model decide whether to fetch; the refresh listener goes
        // through reload instead.
        viewModel.fetchConversations(force = false)
    }

    /**
     * Public so that a collector holding this fragment can render each state into the views.
     */
    fun render(state: ConversationListViewModel.UiState) {
        conversationAdapter.submitList(state.items)
        binding.emptyState.visibility =
            if (state.hasLoaded && !state.isRefreshing && state.items.none { it is ConversationItem.Conversation }) View.VISIBLE else View.GONE
        if (state.isRefreshing) binding.recyclerRefresh.showRefreshing() else binding.recyclerRefresh.finishRefresh()
        binding.recyclerRefresh.setLastRefreshTime(state.lastRefreshTime)
    }

    /** A scanned QR code names a user: their contact page opens. */
    fun handleScanResult(rawValue: String) {
        // Runs in the view's lifecycle scope, so it must be called while the view exists and is
        // cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch { ConversationListUserSearch(rawValue, this@ConversationListFragment) }
    }

    companion object {
        fun newInstance(): ConversationListFragment = ConversationListFragment()
    }
}

/** Renders each state of the list. */
class ConversationListStateCollector(
    private val fragment: ConversationListFragment
) : FlowCollector<ConversationListViewModel.UiState> {
    /**
     * Each emitted state is handed straight to render.
     */
    override suspend fun emit(value: ConversationListViewModel.UiState) = fragment.render(value)
}
