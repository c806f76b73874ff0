/*
 * Shows one friend request passed in through the arguments bundle and lets the user accept or
 * reject it. initViews records the content layout's starting top padding, fills the views from the
 * bundle that createArguments builds, and wires the clicks. Accept and reject both store the
 * request's item id in the previous back-stack entry's saved state, each under its own key, then
 * navigate up. The caller tells the outcome by which key holds the id.
 */
package com.dx.show.ui.fragments

import android.os.Bundle
import androidx.navigation.fragment.findNavController
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.core.util.toGender
import com.dx.show.app.viewmodel.FriendRequestViewModel
import com.dx.show.databinding.FragmentFriendRequestBinding

class FriendRequestFragment : BaseFragment<FriendRequestViewModel, FragmentFriendRequestBinding>() {

    /**
     * Taken once, before any inset event, and passed as the base padding with every inset.
     */
    private var headerPaddingTop = 0

    override fun initViews(savedInstanceState: Bundle?) {
        // This runs before setupInsetsListener, so the base is read before any inset padding is
        // applied.
        headerPaddingTop = binding.contentLayout.paddingTop
        bindArguments()
        setupBackButton()
        setupActionButtons()
        setupInsetsListener()
    }

    fun bindArguments() {
        val arguments = requireArguments()
        val gender = arguments.getString(ARG_GENDER).orEmpty()
        binding.avatarView.setAvatar(
            arguments.getString(ARG_AVATAR_URL),
            arguments.getInt(ARG_AVATAR_RES),
            arguments.getString(ARG_GENDER).toGender()
        )
        binding.nameText.text = arguments.getString(ARG_NICKNAME).orEmpty()
        // The raw gender string is shown as the status text.
        binding.statusText.text = gender
        binding.messageText.text = arguments.getString(ARG_CONTENT).orEmpty()
    }

    private fun setupBackButton() {
        // The time text works as the back control.
        binding.timeText.setOnClickListener {
            navigateUp()
        }
    }

    private fun setupActionButtons() {
        binding.rejectText.setOnClickListener {
            setResult(FRIEND_REQUEST_REJECT_RESULT_KEY)
        }
        binding.acceptText.setOnClickListener {
            setResult(FRIEND_REQUEST_ACCEPT_RESULT_KEY)
        }
    }

    // Hands the item id back to the previous screen under the given key, then closes this one.
    fun setResult(resultKey: String) {
        val itemId = requireArguments().getString(ARG_ITEM_ID).orEmpty()
        // A missing or blank id stores nothing, but the screen still closes.
        if (itemId.isNotBlank()) {
            // With no entry behind this one, the chain stops and nothing is stored.
            findNavController().previousBackStackEntry
                ?.savedStateHandle
                ?.set(resultKey, itemId)
        }
        navigateUp()
    }

    private fun setupInsetsListener() {
        collectEventFlow { insets ->
            applyHeaderPadding(binding.contentLayout, headerPaddingTop, insets.top)
        }
    }

    companion object {
        const val FRIEND_REQUEST_ACCEPT_RESULT_KEY = "friend_request_accept_item_id"
        const val FRIEND_REQUEST_REJECT_RESULT_KEY = "friend_request_reject_item_id"

        private const val ARG_ITEM_ID = "item_id"
        private const val ARG_AVATAR_RES = "avatar_res"
        private const val ARG_AVATAR_URL = "avatar_url"
        private const val ARG_NICKNAME = "nickname"
        private const val ARG_GENDER = "gender"
        private const val ARG_CONTENT = "content"

        /**
         * These keys must match the ones read in bindArguments and setResult.
         */
        fun createArguments(
            itemId: String,
            avatarRes: Int,
            avatarUrl: String,
            nickname: String,
            gender: String,
            content: String
        ): Bundle {
            return Bundle().apply {
                putString(ARG_ITEM_ID, itemId)
                putInt(ARG_AVATAR_RES, avatarRes)
                putString(ARG_AVATAR_URL, avatarUrl)
                putString(ARG_NICKNAME, nickname)
                putString(ARG_GENDER, gender)
                putString(ARG_CONTENT, content)
            }
        }
    }
}
