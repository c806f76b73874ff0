/*
 * Shows the blocked users in a list and lets the user unblock one or open their profile. initViews
 * captures the views' starting paddings, wires the back click and the adapter, starts the flow
 * collectors, then asks the view model to load. The view model's state flow feeds the adapter, and
 * its event flow produces toasts. Window insets are added on top of the captured base paddings.
 */
package com.dx.show.ui.fragments

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import app.resources.ResourceIds
import app.toast.ToastHelper
import com.dx.show.app.adapter.BlockedUsersAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.viewmodel.BlockedUsersViewModel
import com.dx.show.databinding.FragmentBlockedUsersBinding
import kotlinx.coroutines.launch

class BlockedUsersFragment : BaseFragment<BlockedUsersViewModel, FragmentBlockedUsersBinding>() {

    /**
     * Lateinit, so setupRecyclerView must run before observeFlows starts collecting, or
     * submitItems would hit an uninitialized adapter.
     */
    private lateinit var adapter: BlockedUsersAdapter
    /**
     * Base paddings are recorded once from the layout, so each insets emission adds to the
     * original value instead of stacking onto padding applied earlier.
     */
    private var headerPaddingTop = 0
    private var listPaddingBottom = 0

    private fun setupInsets() {
        // Runs for each insets value delivered. Both views are re-padded every time, always from
        // the stored bases.
        collectEventFlow { insets ->
            applyHeaderPadding(
                headerView = requireBinding().loadingState,
                basePaddingTop = headerPaddingTop,
                statusBarTop = insets.top
            )
            applyNavigationBarPadding(
                navigationBarBottom = insets.bottom,
                paddingTarget = requireBinding().usersList,
                basePaddingBottom = listPaddingBottom
            )
        }
    }

    private fun setupRecyclerView() {
        // Cancel unblocks by targetId, while the profile is opened with userId, so the two ids are
        // used for different purposes.
        adapter = BlockedUsersAdapter(
            onCancelClick = { blockedUser ->
                viewModel.unblockUser(blockedUser.targetId)
            },
            onProfileClick = { blockedUser ->
                navigateCurrent(
                    ResourceIds.userProfileFragment,
                    UserProfileFragment.createArgs(
                        blockedUser.nickname,
                        blockedUser.userId,
                        blockedUser.avatarUrl
                    )
                )
            }
        )

        requireBinding().usersList.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@BlockedUsersFragment.adapter
            // With no item animator, list updates from submitItems appear without change
            // animations.
            itemAnimator = null
        }
    }

    private fun setupBackButton() {
        requireBinding().emptyState.setOnClickListener {
            navigateUp()
        }
    }

    private fun observeFlows() {
        // State updates
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops while the view is below STARTED and resumes when it returns.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.blockedUsersState.collect { users ->
                    adapter.submitItems(users)
                }
            }
        }

        // Events
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.events.collect { event ->
                    when (event) {
                        is BlockedUsersViewModel.UiEvent.Toast -> {
                            ToastHelper.showToast(event.message, event.type)
                        }
                    }
                }
            }
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // Must be read before setupInsets applies any padding, otherwise the bases would already
        // include the insets.
        headerPaddingTop = requireBinding().loadingState.paddingTop
        listPaddingBottom = requireBinding().usersList.paddingBottom
        setupBackButton()
        setupRecyclerView()
        observeFlows()
        setupInsets()
        // Loading is requested last, after the adapter and collectors are set up.
        viewModel.loadBlockedUsers()
    }
}
