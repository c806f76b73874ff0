package com.dx.show.ui.fragments

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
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
 * moments and a block action. The arguments carry what the opener already knows (nickname, user
 * id, avatar) so the header shows at once; the view model then loads the profile, the follow
 * status and the moments, and records the visit. A user that cannot be loaded gets a word.
 */
class UserProfileFragment : BaseFragment<UserProfileViewModel, FragmentUserDetailBinding>() {

    private val targetUserId: String get() = arguments?.getString(ARG_USER_ID).orEmpty()
    private val postAdapter = MineSocialPostAdapter(showAuditStatus = false)

    override fun initViews(savedInstanceState: Bundle?) {
        binding.nameText.text = arguments?.getString(ARG_NICKNAME).orEmpty()
        binding.avatarView.setAvatar(arguments?.getString(ARG_AVATAR_URL).orEmpty(), DrawableIds.avatarPlaceholder)
        binding.backImage.setOnClickListener { navigateUp() }
        binding.postList.layoutManager = LinearLayoutManager(requireContext())
        binding.postList.adapter = postAdapter
        binding.editIcon.contentDescription = getString(StringIds.block)
        binding.editIcon.setDebouncedClickListener { confirmBlock() }
        binding.scoreText.setDebouncedClickListener {
            val profile = viewModel.uiState.value.profile ?: return@setDebouncedClickListener
            viewModel.toggleFollow(profile.userId, !profile.isFollowed)
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) { ProfileStateLoader(this@UserProfileFragment).load() }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) { ToastEventLoader(this@UserProfileFragment).load() }
        }
    }

    override fun initData() {
        viewModel.selectUser(targetUserId)
        viewModel.refreshSocial(targetUserId, true)
    }

    private fun confirmBlock() {
        val userId = targetUserId.toLongOrNull() ?: return
        AlertDialog.Builder(requireContext())
            .setTitle(StringIds.blockUserTitle)
            .setMessage(StringIds.blockUserMessage)
            .setNegativeButton(StringIds.cancel, null)
            .setPositiveButton(StringIds.confirmBlock) { _, _ ->
                viewLifecycleOwner.lifecycleScope.launch {
                    try {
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
        postAdapter.submitItems(state.socialItems)
        val unknown = state.profile == null && state.hasLoadedProfile && !state.isLoading
        binding.emptyStateView.visibility = if (unknown) View.VISIBLE else View.GONE
        if (unknown) binding.emptyStateView.setText(getString(StringIds.userNotFound))
        val profile = state.profile ?: return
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
