/*
 * Lists blocked users, each with a button that cancels the block. Rows are compared by userId.
 * onBindViewHolder wraps both adapter callbacks in closures that capture the item at that
 * position. It also tells the holder whether the row is last, so bind can hide the divider there.
 * bind gives the button the same background, label and color on every row.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.RecyclerView
import com.dx.show.app.core.adapter.BaseDiffListAdapter
import com.dx.show.app.core.adapter.diffCallback
import com.dx.show.databinding.ItemBlockedUserBinding
import app.model.BlockedUserItem
import app.resources.ColorIds as Colors
import app.resources.DrawableIds as Drawables
import app.resources.StringIds as Strings

@StabilityInferred(parameters = 0)
class BlockedUsersAdapter(
    private val onCancelClick: (BlockedUserItem) -> Unit,
    private val onProfileClick: (BlockedUserItem) -> Unit
) : BaseDiffListAdapter<BlockedUserItem, BlockedUsersAdapter.BlockedUserViewHolder>(
    diffCallback({ oldItem: BlockedUserItem, newItem: BlockedUserItem ->
        oldItem.userId == newItem.userId
    })
) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BlockedUserViewHolder {
        val binding = ItemBlockedUserBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return BlockedUserViewHolder(binding)
    }

    override fun onBindViewHolder(holder: BlockedUserViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(
            item = item,
            isLast = position == currentList.lastIndex,
            onCancelClick = { onCancelClick(item) },
            onProfileClick = { onProfileClick(item) }
        )
    }

    class BlockedUserViewHolder(
        private val binding: ItemBlockedUserBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(
            item: BlockedUserItem,
            isLast: Boolean,
            onCancelClick: () -> Unit,
            onProfileClick: () -> Unit
        ) {
            val context = binding.root.context
            binding.avatar.setAvatar(item.avatarUrl, item.avatarRes)
            binding.descText.text = item.nickname
            // The button's background, cancel-block label and text color are set on each bind, so
            // no row can keep a different look.
            binding.nameText.background =
                AppCompatResources.getDrawable(context, Drawables.actionButtonBackground)
            binding.nameText.text = context.getString(Strings.cancelBlock)
            binding.nameText.setTextColor(context.getColor(Colors.actionText))
            binding.divider.visibility = if (isLast) View.GONE else View.VISIBLE
            // The avatar, the nickname and the whole row all open the profile. Only the button
            // triggers the cancel.
            binding.avatar.setOnClickListener { onProfileClick() }
            binding.descText.setOnClickListener { onProfileClick() }
            binding.nameText.setOnClickListener { onCancelClick() }
            binding.root.setOnClickListener { onProfileClick() }
        }
    }
}
