/*
 * Shows another user's profile from UserProfileViewModel's single UI state. initViews paints the
 * header from the arguments and wires the buttons and lists. initData selects the user and loads
 * both lists from their first page. renderProfile takes a state, fills both adapters, ends the
 * refresh and load-more indicators, and overwrites the header once a profile exists. Every request
 * uses targetUserId as read from the arguments, and blocking calls BlockRepository directly, then
 * leaves the screen.
 */
package com.dx.show.ui.fragments

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.model.EntrySource
import app.model.PostItem
import app.resources.ResourceIds
import com.dx.show.app.adapter.PostAdapter
import app.toast.ToastHelper
import com.dx.show.app.adapter.MineSocialPostAdapter
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.repository.BlockRepository
import java.util.concurrent.CancellationException
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.logging.setDebouncedClickListener
import app.resources.DrawableIds
import app.resources.StringIds
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.viewmodel.UserProfileViewModel
import com.dx.show.databinding.FragmentUserDetailBinding
import kotlinx.coroutines.launch

/**
 * Another user's profile: avatar, name, id, signature and counts, with a follow toggle, their
 * short videos (a grid) and moments (a list), paged by the refresh layout, each opened by a tap,
 * and a block action. The arguments carry what the opener already knows (nickname, user id,
 * avatar) so the header shows at once; the view model then loads the profile, the follow status
 * and both lists. A user that cannot be loaded gets a word.
 */
class UserProfileFragment : BaseFragment<UserProfileViewModel, FragmentUserDetailBinding>() {

    /**
     * Read from the arguments on each use, and empty when no id was given, in which case
     * confirmBlock does nothing.
     */
    private val targetUserId: String get() = arguments?.getString(ARG_USER_ID).orEmpty()
    /**
     * Moments open the social detail marked as entered from a profile, and their audit status is
     * hidden in this list.
     */
    private val postAdapter = MineSocialPostAdapter(onItemClick = { post ->
        navigateTo(ResourceIds.socialDetail, SocialDetailFragment.build(postId = post.postId, entrySource = EntrySource.PROFILE))
    }, showAuditStatus = false)
    private val videoAdapter = PostAdapter(showLikeCount = true)

    override fun initViews(savedInstanceState: Bundle?) {
        // The argument values show before any network result, and renderProfile later replaces
        // them.
        binding.nameText.text = arguments?.getString(ARG_NICKNAME).orEmpty()
        binding.avatarView.setAvatar(arguments?.getString(ARG_AVATAR_URL).orEmpty(), DrawableIds.avatarPlaceholder)
        binding.backImage.setOnClickListener { navigateUp() }
        binding.postList.layoutManager = LinearLayoutManager(requireContext())
        binding.postList.adapter = postAdapter
        binding.likeList.layoutManager = GridLayoutManager(requireContext(), 2)
        binding.likeList.adapter = videoAdapter
        videoAdapter.setOnItemClickListener(::openVideo)
        // A pull reloads both lists from their first page.
        binding.refreshLayout.setOnRefreshListener {
            viewModel.refreshShortVideos(targetUserId, true)
            viewModel.refreshSocial(targetUserId, true)
        }
        // Both lists sit in one scroll view: its end loads the next page of each that has more.
        binding.refreshLayout.setLoadMoreOnScrollEnd(binding.scrollContainer)
        binding.refreshLayout.setOnLoadMoreListener {
            viewModel.loadMoreShortVideos(targetUserId)
            viewModel.loadMoreSocial(targetUserId)
        }
        binding.editIcon.contentDescription = getString(StringIds.block)
        binding.editIcon.setDebouncedClickListener { confirmBlock() }
        // Sends the opposite of the current flag; a tap before any profile has loaded does
        // nothing.
        binding.scoreText.setDebouncedClickListener {
            val profile = viewModel.uiState.value.profile ?: return@setDebouncedClickListener
            viewModel.toggleFollow(profile.userId, !profile.isFollowed)
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // repeatOnLifecycle stops collecting when the view falls below STARTED and starts
            // again when it returns.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) { ProfileStateLoader(this@UserProfileFragment).load() }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) { ToastEventLoader(this@UserProfileFragment).load() }
        }
    }

    override fun initData() {
        // selectUser is called first, then both lists load from their first page.
        viewModel.selectUser(targetUserId)
        viewModel.refreshShortVideos(targetUserId, true)
        viewModel.refreshSocial(targetUserId, true)
    }

    /** Opens the tapped video in the feed detail, which pages on through this user's videos. */
    private fun openVideo(post: PostItem) {
        // The loaded items, hasMore and the next cursor time and id are passed as they stand at
        // the moment of the tap.
        val state = viewModel.uiState.value
        navigateTo(
            ResourceIds.feedDetailFragment,
            FeedDetailFragment.createProfileArgs(
                items = state.shortVideoItems,
                selectedId = post.id,
                userId = targetUserId,
                isFriend = state.isFriend,
                hasMore = state.hasMoreShortVideo,
                nextCursorTime = state.shortVideoNextCursorTime,
                nextCursorId = state.shortVideoNextCursorId,
            ),
        )
    }

    private fun confirmBlock() {
        // A user id that is not a number returns without showing the dialog.
        val userId = targetUserId.toLongOrNull() ?: return
        AlertDialog.Builder(requireContext())
            .setTitle(StringIds.blockUserTitle)
            .setMessage(StringIds.blockUserMessage)
            .setNegativeButton(StringIds.cancel, null)
            .setPositiveButton(StringIds.confirmBlock) { _, _ ->
                viewLifecycleOwner.lifecycleScope.launch {
                    try {
                        // On success a toast shows and the profile closes; on failure the
                        // exception's message, or the fallback text, is shown and the screen stays
                        // open.
                        BlockRepository.blockUser(userId)
                        ToastHelper.showToast(getString(StringIds.block))
                        navigateUp()
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        ToastHelper.showToast(e.message ?: "拉黑失败", ToastType.Confirmation)
                    }
                }
            }
            .show()
    }

    fun renderProfile(state: UserProfileViewModel.UserProfileUiState) {
        videoAdapter.submitItems(state.shortVideoItems)
        postAdapter.submitItems(state.socialItems)
        // The refresh indicator ends only when neither list is still loading, so it is the second
        // list to finish that closes it.
        if (!state.isShortVideoLoading && !state.isSocialLoading) binding.refreshLayout.finishRefresh()
        if (!state.isShortVideoLoadingMore && !state.isSocialLoadingMore) {
            // Load more ends once neither list is loading more, and passes true while either list
            // still has pages; for example, videos exhausted with moments remaining gives
            // finishLoadMore(true).
            binding.refreshLayout.finishLoadMore(state.hasMoreShortVideo || state.hasMoreSocial)
        }
        // A missing profile counts as unknown only after a load has finished, so the empty view
        // stays hidden during the first load.
        val unknown = state.profile == null && state.hasLoadedProfile && !state.isLoading
        binding.emptyStateView.visibility = if (unknown) View.VISIBLE else View.GONE
        if (unknown) binding.emptyStateView.setText(getString(StringIds.userNotFound))
        // Without a profile, the header keeps the values from the arguments.
        val profile = state.profile ?: return
        // A blank nickname falls back to the one in the arguments.
        binding.nameText.text = profile.nickname.ifBlank { arguments?.getString(ARG_NICKNAME).orEmpty() }
        binding.avatarView.setAvatar(profile.avatar, DrawableIds.avatarPlaceholder)
        binding.idText.text = profile.xcAccount
        binding.bioText.text = profile.selfSignature
        binding.genderText.text = profile.gender
        binding.followCountText.text = profile.follower.toString()
        binding.fansCountText.text = profile.fans.toString()
        binding.likeCountText.text = profile.good.toString()
        showFollowed(profile.isFollowed)
    }

    /** The view model has already put the flag back; the button follows it. */
    fun rollbackFollow(followed: Boolean) {
        showFollowed(followed)
    }

    private fun showFollowed(followed: Boolean) {
        binding.scoreText.text = getString(if (followed) StringIds.cancelFollow else StringIds.follow)
    }

    companion object {
        const val ARG_NICKNAME = "arg_nickname"
        const val ARG_USER_ID = "arg_user_id"
        const val ARG_AVATAR_URL = "arg_avatar_url"

        fun createArgs(nickname: String, userId: String = "", avatarUrl: String = ""): Bundle =
            bundleOf(ARG_NICKNAME to nickname, ARG_USER_ID to userId, ARG_AVATAR_URL to avatarUrl)
    }
}
