/*
 * Lists the users who liked one moment, with pull-to-refresh and paging handled by
 * SocialLikeUsersViewModel. initViews wires the list and refresh controls and starts the
 * collectors. It then selects the moment by the id in the arguments, or by an empty id when none
 * was passed.
 */
package com.dx.show.ui.fragments

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import app.toast.ToastHelper
import com.dx.show.R
import com.dx.show.app.adapter.FeedLikeAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.viewmodel.FeedbackMessage
import com.dx.show.app.viewmodel.SocialLikeUsersViewModel
import com.dx.show.databinding.FragmentSocialLikeUsersBinding
import kotlinx.coroutines.launch

/**
 * Everyone who liked one moment, page by page, each with a follow button and a way to their
 * profile. Opened from the likers row of the moment's detail.
 */
class SocialLikeUsersFragment : BaseFragment<SocialLikeUsersViewModel, FragmentSocialLikeUsersBinding>() {

    /**
     * The click lambdas reach viewModel only when a row is tapped, so building the adapter at
     * construction time does not touch it early.
     */
    private val likeAdapter = FeedLikeAdapter(
        onActionClick = { viewModel.toggleFollow(it) },
        onProfileClick = { navigateTo(R.id.userProfileFragment, UserProfileFragment.createArgs(it.nickname, it.userId, it.avatarUrl)) },
    )

    override fun initViews(savedInstanceState: Bundle?) {
        binding.backIcon.setOnClickListener { navigateUp() }
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = likeAdapter
        binding.refreshLayout.setOnRefreshListener { viewModel.refresh() }
        binding.refreshLayout.setOnLoadMoreListener { viewModel.loadMore() }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.uiState.collect { state ->
                        likeAdapter.submitItems(state.items)
                        // The count shows the number of loaded rows, so it grows as more pages
                        // arrive.
                        binding.countText.text = getString(R.string.social_like_users_count, state.items.size)
                        // Refresh is ended only once the state reports it is no longer refreshing.
                        if (!state.isRefreshing) binding.refreshLayout.finishRefresh()
                        if (!state.isLoadingMore) binding.refreshLayout.finishLoadMore(state.hasMore)
                        binding.refreshLayout.setLastRefreshTime(state.lastRefreshTime)
                    }
                }
                // This collector runs directly in the block, while the state collector runs in its
                // own child coroutine. Both stay active together until the view drops below
                // STARTED.
                viewModel.events.collect { event ->
                    if (event is FeedbackMessage.Toast) ToastHelper.showToast(event.message, event.type)
                }
            }
        }
        viewModel.switchMoment(arguments?.getString(ARG_MOMENT_ID).orEmpty())
    }

    companion object {
        private const val ARG_MOMENT_ID = "moment_id"

        fun createArgs(momentId: String): Bundle = bundleOf(ARG_MOMENT_ID to momentId)
    }
}
