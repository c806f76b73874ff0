package com.dx.show.ui.fragments

import android.os.Bundle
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
 * Another user's profile: avatar, name, id, signature and counts, with a follow toggle. The
 * arguments carry what the opener already knows (nickname, user id, avatar) so the header shows
 * at once; the view model then loads the profile, the follow status and records the visit.
 */
class UserProfileFragment : BaseFragment<UserProfileViewModel, FragmentUserDetailBinding>() {

    private val targetUserId: String get() = arguments?.getString(ARG_USER_ID).orEmpty()

    override fun initViews(savedInstanceState: Bundle?) {
        binding.nameText.text = arguments?.getString(ARG_NICKNAME).orEmpty()
        binding.avatarView.setAvatar(arguments?.getString(ARG_AVATAR_URL).orEmpty(), DrawableIds.avatarPlaceholder)
        binding.backImage.setOnClickListener { navigateUp() }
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

    override fun isLazyLoadEnabled() = true

    override fun initData() {
        viewModel.selectUser(targetUserId)
    }

    fun renderProfile(state: UserProfileViewModel.UserProfileUiState) {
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
