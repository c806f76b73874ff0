/*
 * Fills a RecyclerView with four fixed interaction rows and, on a tap, navigates to the
 * destination for that row's type. The rows are built locally with no unread state. The back frame
 * navigates up.
 */
package com.dx.show.ui.fragments

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import app.model.InteractionItem
import app.model.InteractionType
import app.resources.DrawableIds
import com.dx.show.R
import com.dx.show.app.adapter.InteractionMessageAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.core.base.vm.BaseViewModel
import com.dx.show.databinding.FragmentInteractionMessageBinding

/**
 * The interaction message centre (nav id messageCenter from the social tab): one row each for work
 * comments, likes, new followers and platform letters; a row opens that kind's list.
 */
class InteractionMessageFragment : BaseFragment<BaseViewModel, FragmentInteractionMessageBinding>() {

    override fun initViews(savedInstanceState: Bundle?) {
        binding.leftFrame.setOnClickListener { navigateUp() }
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = InteractionMessageAdapter(
            listOf(
                entry(InteractionType.WORK_COMMENT, DrawableIds.greetAvatar, R.string.interaction_comments),
                entry(InteractionType.LIKE, DrawableIds.likeIcon, R.string.interaction_likes),
                entry(InteractionType.NEW_FOLLOWER, DrawableIds.followAvatar, R.string.interaction_followers),
                entry(InteractionType.PLATFORM, DrawableIds.liveNotificationIcon, R.string.interaction_platform),
            )
        ) { item -> navigateCurrent(destinationOf(item.type)) }
    }

    /**
     * Both strings after the title are empty, hasUnread is false and badgeCount is 0 for every
     * row, so no row shows a count.
     */
    private fun entry(type: InteractionType, iconRes: Int, titleRes: Int) =
        InteractionItem(type, iconRes, getString(titleRes), "", "", hasUnread = false, badgeCount = 0)

    /**
     * The when is an expression with no else branch, so it must list every InteractionType. A new
     * type will not compile until it gets a destination here. Likes and platform letters open
     * emptyContentDestination and fallbackDestination rather than lists of their own.
     */
    private fun destinationOf(type: InteractionType): Int = when (type) {
        InteractionType.WORK_COMMENT -> R.id.interactionCommentDestination
        InteractionType.LIKE -> R.id.emptyContentDestination
        InteractionType.NEW_FOLLOWER -> R.id.interactionFollowerFragment
        InteractionType.PLATFORM -> R.id.fallbackDestination
    }
}
