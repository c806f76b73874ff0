/*
 * Lists users, each with avatar, nickname, content and a follow button styled by followed. Holders
 * get both callbacks at bind time. The button reports the item to onActionClick, while avatar,
 * nickname and the row report it to onProfileClick, which defaults to doing nothing. Items given
 * to the constructor are submitted once on creation.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dx.show.app.core.adapter.BaseDiffListAdapter
import com.dx.show.app.core.adapter.createDiffCallback
import com.dx.show.databinding.ItemFeedLikeUserBinding
import app.logging.dpToPx
import app.model.FeedLikeUserItem
import app.resources.ColorIds as AppColors
import app.resources.DrawableIds as AppDrawables
import app.resources.StringIds as AppStrings

class FeedLikeAdapter(
    items: List<FeedLikeUserItem> = emptyList(),
    private val onActionClick: (FeedLikeUserItem) -> Unit,
    private val onProfileClick: (FeedLikeUserItem) -> Unit = {}
) : BaseDiffListAdapter<FeedLikeUserItem, FeedLikeAdapter.FeedLikeViewHolder>(createDiffCallback({ oldItem, newItem ->
    oldItem.id == newItem.id
})) {

    init {
        submitItems(items)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedLikeViewHolder {
        val binding = ItemFeedLikeUserBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return FeedLikeViewHolder(binding)
    }

    override fun onBindViewHolder(holder: FeedLikeViewHolder, position: Int) {
        holder.bind(getItem(position), onActionClick, onProfileClick)
    }

    class FeedLikeViewHolder(
        private val binding: ItemFeedLikeUserBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: FeedLikeUserItem, onActionClick: (FeedLikeUserItem) -> Unit, onProfileClick: (FeedLikeUserItem) -> Unit) {
            val ctx = binding.root.context
            binding.avatarView.setAvatar(item.avatarUrl, item.avatarRes)
            binding.tvNickname.text = item.nickname
            binding.tvContent.text = item.content
            // Both branches set text, color, background and padding, because a recycled holder
            // keeps whatever the last bind left; e.g. a holder moved from a followed row to an
            // unfollowed one must lose the followed background.
            if (item.followed) {
                binding.tvAction.text = ctx.getString(AppStrings.followedLabel)
                binding.tvAction.setTextColor(ctx.getColor(AppColors.followedText))
                binding.tvAction.setBackgroundResource(AppDrawables.followedBackground)
                // Followed uses 10dp sides and unfollowed 17dp; vertical padding is 3dp in both.
                binding.tvAction.setPadding(dpToPx(10), dpToPx(3), dpToPx(10), dpToPx(3))
            } else {
                binding.tvAction.text = ctx.getString(AppStrings.followLabel)
                binding.tvAction.setTextColor(ctx.getColor(AppColors.followText))
                binding.tvAction.setBackgroundResource(AppDrawables.followBackground)
                binding.tvAction.setPadding(dpToPx(17), dpToPx(3), dpToPx(17), dpToPx(3))
            }
            // Nothing here flips followed; the button style follows whatever followed holds at the
            // next bind.
            binding.tvAction.setOnClickListener { onActionClick(item) }
            binding.avatarView.setOnClickListener { onProfileClick(item) }
            binding.tvNickname.setOnClickListener { onProfileClick(item) }
            // The button has its own listener, so taps on it go to onActionClick rather than the
            // row.
            binding.root.setOnClickListener { onProfileClick(item) }
        }
    }
}
