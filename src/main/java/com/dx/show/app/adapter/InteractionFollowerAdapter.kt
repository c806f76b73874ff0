/*
 * Renders follower interaction rows in which one button, nameText, shows a follow or mutual-follow
 * label depending on the item's relation status. Rows are diffed by id through
 * BaseDiffListAdapter. onBindViewHolder wraps the two constructor callbacks in closures that
 * capture the bound item, and the view holder attaches them to the button and to the profile
 * views, so callers receive the item without tracking positions.
 */
package com.dx.show.app.adapter

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.model.FollowRelation
import app.model.InteractionFollowerItem
import app.resources.ColorIds
import app.resources.DrawableIds
import app.resources.ResourceIds2
import com.dx.show.app.core.adapter.BaseDiffListAdapter
import com.dx.show.app.core.adapter.createDiffCallback
import com.dx.show.databinding.ItemInteractionFollowerBinding

class InteractionFollowerAdapter(
    private val onActionClick: (InteractionFollowerItem) -> Unit,
    private val onProfileClick: (InteractionFollowerItem) -> Unit
) : BaseDiffListAdapter<InteractionFollowerItem, InteractionFollowerAdapter.InteractionFollowerViewHolder>(
    createDiffCallback<InteractionFollowerItem>({ oldItem, newItem -> oldItem.id == newItem.id })
) {

    override fun onBindViewHolder(holder: InteractionFollowerViewHolder, position: Int) {
        val item = getItem(position)
        // Listeners are replaced on every bind, so a recycled holder reports the item from its
        // latest bind.
        holder.bind(item, { onActionClick(item) }, { onProfileClick(item) })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InteractionFollowerViewHolder {
        val binding = ItemInteractionFollowerBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return InteractionFollowerViewHolder(binding)
    }

    class InteractionFollowerViewHolder(
        private val binding: ItemInteractionFollowerBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(
            item: InteractionFollowerItem,
            onActionClick: () -> Unit,
            onProfileClick: () -> Unit
        ) {
            val context = binding.root.context
            binding.avatar.setAvatar(item.avatarUrl, item.avatarRes)
            binding.actionText.text = item.nickname
            // Content that is blank or whitespace only falls back to the empty-content string
            // resource.
            binding.subtitleText.text = item.content.ifBlank {
                context.getString(ResourceIds2.emptyContent)
            }
            binding.statusText.text = item.time
            when (item.relationStatus) {
                // These three statuses share one label and style; only MUTUAL_FOLLOW looks
                // different.
                FollowRelation.FOLLOW,
                FollowRelation.FOLLOW_BACK,
                FollowRelation.CANCEL_FOLLOW -> {
                    binding.nameText.text = context.getString(ResourceIds2.followActionLabel)
                    binding.nameText.setBackgroundResource(DrawableIds.followButtonBackground)
                    // Clears any tint left by a previous MUTUAL_FOLLOW bind of this recycled view,
                    // so the drawable shows its own colors.
                    binding.nameText.backgroundTintList = null
                    binding.nameText.setTextColor(
                        context.getColor(ColorIds.followButtonText)
                    )
                }
                FollowRelation.MUTUAL_FOLLOW -> {
                    binding.nameText.text = context.getString(ResourceIds2.mutualFollowLabel)
                    // No background resource is set here, so the view keeps whatever background it
                    // already has and only the tint changes.
                    binding.nameText.backgroundTintList = ColorStateList.valueOf(
                        context.getColor(ColorIds.mutualButtonTint)
                    )
                    binding.nameText.setTextColor(
                        context.getColor(ColorIds.mutualButtonText)
                    )
                }
            }
            binding.nameText.setOnClickListener {
                onActionClick()
            }
            // The avatar, name, icon and the row itself all open the profile; only nameText fires
            // the action callback.
            binding.avatar.setOnClickListener { onProfileClick() }
            binding.actionText.setOnClickListener { onProfileClick() }
            binding.icon.setOnClickListener { onProfileClick() }
            binding.root.setOnClickListener { onProfileClick() }
        }
    }
}
