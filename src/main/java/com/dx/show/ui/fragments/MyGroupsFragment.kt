/*
 * Lists the groups from MyGroupsViewModel in a RecyclerView, and tapping one opens the group
 * conversation screen with its id and name. initViews sets things up in order: it records the
 * original paddings, builds the adapter, collects viewModel.groups into it while the view is
 * started, applies insets and then loads the groups. The left panel navigates up.
 */
package com.dx.show.ui.fragments

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.dx.show.app.adapter.MyGroupsAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.viewmodel.MyGroupsViewModel
import com.dx.show.databinding.FragmentMyGroupsBinding
import kotlinx.coroutines.launch
import app.model.ConversationType
import app.resources.ResourceIds
import app.toast.observeRevisions

class MyGroupsFragment : BaseFragment<MyGroupsViewModel, FragmentMyGroupsBinding>() {

    /**
     * The layout's own padding is kept here so the inset handlers get the unadjusted value each
     * time.
     */
    private var topPadding = 0
    private var bottomPadding = 0

    private fun setupInsets() {
        collectEventFlow { insets ->
            applyHeaderPadding(requireBinding().myGroupsRightPanel, topPadding, insets.top)
            applyNavigationBarPadding(insets.bottom, requireBinding().myGroupsList, bottomPadding)
        }
    }

    private lateinit var adapter: MyGroupsAdapter

    private fun setupGroupList() {
        // The adapter must be assigned before startCollectingItems, because collection reads this
        // lateinit property.
        adapter = MyGroupsAdapter { group ->
            navigateCurrent(
                ResourceIds.conversationMessage,
                ConversationMessageFragment.createArguments(ConversationType.GROUP, group.id, group.name)
            )
        }
        val recyclerView = requireBinding().myGroupsList
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
        recyclerView.itemAnimator = null
    }

    private fun setupClickListener() {
        requireBinding().myGroupsLeftPanel.setOnClickListener { navigateUp() }
    }

    private fun startCollectingItems() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and restarts on return, so
            // updates made while the view is hidden still arrive.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.groups.collect(adapter::submitItems)
            }
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // The predicate accepts every revision, so each one reloads the groups.
        observeRevisions({ true }) { viewModel.loadGroups() }

        // These are read before setupInsets, so the inset handlers never see padding that has
        // already been adjusted.
        topPadding = requireBinding().myGroupsRightPanel.paddingTop
        bottomPadding = requireBinding().myGroupsList.paddingBottom

        setupClickListener()
        setupGroupList()
        startCollectingItems()
        setupInsets()
        viewModel.loadGroups()
    }
}
