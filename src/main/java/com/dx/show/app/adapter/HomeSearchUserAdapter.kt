/*
 * Displays user search results as a RecyclerView list whose diffing comes from
 * BaseDiffListAdapter. Each row shows an avatar, the nickname, a follower line, an ID line and a
 * follow button whose label, text color and background all depend on the item's followed flag.
 * Taps on the button or the row are only forwarded to the two constructor callbacks; the adapter
 * never changes an item itself.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.model.HomeSearchUserItem
import app.resources.ColorIds
import app.resources.DrawableIds
import app.resources.ResourceIds2
import com.dx.show.app.core.adapter.BaseDiffListAdapter
import com.dx.show.app.core.adapter.createDiffCallback
import com.dx.show.databinding.ItemHomeSearchUserBinding

class HomeSearchUserAdapter(
    private val onFollow: (HomeSearchUserItem) -> Unit,
    private val onOpenProfile: (HomeSearchUserItem) -> Unit
) : BaseDiffListAdapter<HomeSearchUserItem, HomeSearchUserAdapter.UserViewHolder>(
    createDiffCallback({ oldItem: HomeSearchUserItem, newItem: HomeSearchUserItem -> oldItem.userId == newItem.userId })
) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        val binding = ItemHomeSearchUserBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return UserViewHolder(binding)
    }

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class UserViewHolder(
        val binding: ItemHomeSearchUserBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: HomeSearchUserItem) = with(binding) {
            val context = root.context
            avatarView.setAvatar(item.avatarUrl, item.avatarRes)
            textThird.text = item.nickname
            textSecond.text = context.getString(ResourceIds2.followersFormat, item.followerText)
            textFourth.text = context.getString(ResourceIds2.showIdFormat, item.showId)
            textFirst.text = context.getString(
                if (item.followed) ResourceIds2.followingLabel else ResourceIds2.followLabel
            )
            textFirst.setTextColor(context.getColor(if (item.followed) ColorIds.followingTextColor else ColorIds.followTextColor))
            textFirst.setBackgroundResource(if (item.followed) DrawableIds.followingButtonBackground else DrawableIds.followButtonBackground)
            // Listeners are set again on every bind because holders are recycled, so each tap
            // passes the item bound last. The button only changes look once an item with a
            // different followed value is bound.
            textFirst.setOnClickListener { onFollow(item) }
            root.setOnClickListener { onOpenProfile(item) }
        }
    }

}
