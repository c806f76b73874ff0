/*
 * Shows a contact's detail screen from navigation arguments. createArguments packs the trimmed
 * ids, nickname, avatar and friend flag into a Bundle, and loadContact rebuilds a
 * ContactDetailProfile from that Bundle and hands it to the view model. While the view is at least
 * STARTED, the fragment collects the view model's uiState and toast events, and renderState
 * redraws the loading, error and profile views from each state. Taps on the info card, manage row
 * or media items open the user profile, the main container opens a one-to-one conversation, and
 * the overlay sends a friend request.
 */
package com.dx.show.ui.fragments

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import app.logging.setDebouncedClickListener
import app.model.ContactDetailProfile
import app.model.ConversationType
import app.resources.DrawableIds
import app.resources.ResourceIds
import app.resources.StringIds
import app.toast.ToastHelper
import com.dx.show.app.adapter.ContactDetailMediaAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.core.util.ShowNameFormatter
import com.dx.show.app.viewmodel.ContactDetailViewModel
import com.dx.show.databinding.FragmentContactDetailBinding
import kotlinx.coroutines.launch

class ContactDetailFragment :
    BaseFragment<ContactDetailViewModel, FragmentContactDetailBinding>() {

    companion object {
        private const val ArgUserId = "arg_user_id"
        private const val ArgShowId = "arg_show_id"
        private const val ArgNickname = "arg_nickname"
        private const val ArgAvatarUrl = "arg_avatar_url"
        private const val ArgIsFriend = "arg_is_friend"

        fun createArguments(
            userId: String,
            showId: String,
            nickname: String,
            avatarUrl: String,
            isFriend: Boolean
        ): Bundle {
            // Only the two ids are trimmed; the nickname and avatar URL are stored exactly as
            // passed.
            return Bundle().apply {
                putString(ArgUserId, userId.trim())
                putString(ArgShowId, showId.trim())
                putString(ArgNickname, nickname)
                putString(ArgAvatarUrl, avatarUrl)
                putBoolean(ArgIsFriend, isFriend)
            }
        }
    }

    /**
     * Holds contentContainer's original top padding so each inset update is added to this base
     * instead of stacking on a previous inset.
     */
    private var headerPaddingTop = 0

    var isFullScreen: Boolean = false

    /**
     * Every media item click leads to the same user profile screen as the info card.
     */
    private val mediaAdapter = ContactDetailMediaAdapter { openUserProfile() }

    val showsBackButton: Boolean = true

    override fun initViews(savedInstanceState: Bundle?) {
        // This is read before setupInsets runs, so the base padding does not yet include any
        // system bar inset.
        headerPaddingTop = binding.contentContainer.paddingTop
        binding.headerBackIcon.setDebouncedClickListener { navigateUp() }

        binding.statusList.run {
            layoutManager = LinearLayoutManager(
                requireContext(),
                LinearLayoutManager.HORIZONTAL,
                false
            )
            adapter = mediaAdapter
            isNestedScrollingEnabled = false
        }

        binding.infoCard.setDebouncedClickListener { openUserProfile() }
        binding.manageRow.setDebouncedClickListener { openUserProfile() }
        binding.mainContainer.setDebouncedClickListener { openConversation() }
        binding.overlayContainer.setDebouncedClickListener { viewModel.addFriend() }
        // renderState shows this button only after a failed load with no profile, so it acts as a
        // retry that forces a refresh.
        binding.infoButton.setDebouncedClickListener { loadContact(forceRefresh = true) }

        startCollecting()
        setupInsets()
    }

    override fun initData() {
        loadContact()
    }

    // Adds the system bar inset to the header's original top padding.
    private fun setupInsets() {
        collectEventFlow { insets ->
            applyHeaderPadding(binding.contentContainer, headerPaddingTop, insets.top)
        }
    }

    private fun startCollecting() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Both collectors are cancelled when the view drops below STARTED and are relaunched
            // when it returns, so state and events are not handled while the view is stopped.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.uiState.collect { state -> renderState(state) }
                }
                launch {
                    viewModel.events.collect { event ->
                        when (event) {
                            is ContactDetailViewModel.UiEvent.Toast -> {
                                ToastHelper.showToast(event.message, event.type)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun loadContact(forceRefresh: Boolean = false) {
        // With no arguments, every string falls back to empty and isFriend to false, so the view
        // model still receives a profile object.
        val arguments = arguments ?: Bundle.EMPTY
        val profile = ContactDetailProfile(
            userId = arguments.getString(ArgUserId).orEmpty(),
            showId = arguments.getString(ArgShowId).orEmpty(),
            nickname = arguments.getString(ArgNickname).orEmpty(),
            avatarUrl = arguments.getString(ArgAvatarUrl).orEmpty(),
            isFriend = arguments.getBoolean(ArgIsFriend, false)
        )
        viewModel.loadProfile(profile, forceRefresh)
    }

    private fun openConversation() {
        // Uses the loaded profile from state, not the arguments; nothing happens before a profile
        // exists or when its userId is blank.
        val profile = viewModel.uiState.value.profile ?: return
        val peerId = profile.userId
        if (peerId.isBlank()) return
        navigateCurrent(
            ResourceIds.conversation,
            ConversationMessageFragment.createArgs(
                conversationType = ConversationType.C2C,
                targetId = peerId,
                title = profile.nickname
            )
        )
    }

    override fun onResume() {
        super.onResume()
        // Before the first load there is nothing to refresh, since initData performs the initial
        // load.
        if (viewModel.uiState.value.profile != null) {
            viewModel.refreshFriendState()
        }
    }

    private fun openUserProfile() {
        val profile = viewModel.uiState.value.profile ?: return
        val peerId = profile.userId
        if (peerId.isBlank()) return
        navigateCurrent(
            ResourceIds.userProfile,
            UserProfileFragment.createArgs(
                nickname = profile.nickname,
                userId = peerId,
                avatarUrl = profile.avatarUrl
            )
        )
    }

    private fun renderState(state: ContactDetailViewModel.ContactDetailUiState) {
        val profile = state.profile
        binding.loadingProgress.isVisible = state.isLoading
        // Content appears only when a profile exists and no load is running, so a forced refresh
        // hides it behind the progress indicator.
        binding.contentScroll.isVisible = profile != null && !state.isLoading
        binding.infoButton.isVisible =
            !state.isLoading && profile == null && state.errorMessage != null

        // Without a profile, only the three visibility flags above change and the rest of the
        // screen is left as it was.
        if (profile == null) return

        val userId = profile.userId
        val showId = profile.showId
        val nickname = profile.nickname
        // A blank nickname falls back to the formatted showId, or to userId when showId is also
        // blank; for example nickname "", showId "" and userId "u1" shows formatShowIdText("u1").
        binding.detailName.text = nickname.ifBlank {
            ShowNameFormatter.formatShowIdText(showId.ifBlank { userId })
        }
        binding.detailPhone.text = getString(
            StringIds.showIdFormat,
            showId.ifBlank { userId }
        )
        binding.detailAvatar.setAvatar(profile.avatarUrl, DrawableIds.defaultAvatar)
        mediaAdapter.submitList(state.mediaItems)

        // On the user's own profile, the chat and add-friend controls are hidden.
        binding.mainContainer.isVisible = !state.isSelf
        binding.overlayContainer.isVisible = !state.isSelf && !state.isFriend
        // The overlay is disabled and dimmed to 0.6 alpha while a request is pending or being
        // sent; the badge is hidden and the title changes only while a request is pending.
        binding.overlayContainer.isEnabled =
            !(state.friendRequestPending || state.isAddingFriend)
        binding.overlayContainer.alpha = if (binding.overlayContainer.isEnabled) 1F else 0.6F
        binding.detailBadge.visibility = if (state.friendRequestPending) View.GONE else View.VISIBLE
        binding.headerTitle.setText(
            getString(
                if (state.friendRequestPending) StringIds.friendRequestSent
                else StringIds.addFriend
            )
        )
    }
}
