/*
 * Renders visitor rows, each with an avatar, a nickname and a follow/followed action button, and
 * sends taps to two callbacks supplied by the caller. For each position, the adapter passes
 * MineVisitorViewHolder.bind the item, whether it is the final row, and callbacks tied to that
 * item. The bind method fills the views from ItemMineVisitorBinding. The lambda given to
 * createDiffHelper matches old and new items by id.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.model.MineVisitorItem
import app.resources.ColorIds
import app.resources.DrawableIds
import app.resources.StringIds
import com.dx.show.app.core.adapter.BaseDiffListAdapter
import com.dx.show.app.core.adapter.createDiffHelper
import com.dx.show.databinding.ItemMineVisitorBinding

class MineVisitorsAdapter(
    private val onActionClick: (MineVisitorItem) -> Unit,
    private val onProfileClick: (MineVisitorItem) -> Unit
) : BaseDiffListAdapter<MineVisitorItem, MineVisitorsAdapter.MineVisitorViewHolder>(
    createDiffHelper({ oldItem: MineVisitorItem, newItem: MineVisitorItem -> oldItem.id == newItem.id })
) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MineVisitorViewHolder {
        val binding = ItemMineVisitorBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return MineVisitorViewHolder(binding)
    }

    // The callbacks close over the item fetched here, so a click reports the item that was bound
    // at that moment. isLast compares the position with currentList.lastIndex; in a 3-item list,
    // only position 2 gets true.
    override fun onBindViewHolder(holder: MineVisitorViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(
            item = item,
            isLast = position == currentList.lastIndex,
            onActionClick = { onActionClick(item) },
            onProfileClick = { onProfileClick(item) }
        )
    }

    class MineVisitorViewHolder(
        private val binding: ItemMineVisitorBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(
            item: MineVisitorItem,
            isLast: Boolean,
            onActionClick: () -> Unit,
            onProfileClick: () -> Unit
        ) {
            val context = binding.root.context
            binding.avatar.setAvatar(item.avatarUrl, item.avatarRes)
            binding.nickname.text = item.nickname
            binding.time.text = context.getString(
                if (item.followed) {
                    StringIds.followedActionLabel
                } else {
                    StringIds.followActionLabel
                }
            )
            // Both branches set the background, the tint and the text colour because holders are
            // recycled. Skipping any of them would leave the styling of whatever row this view
            // showed before. The tint is cleared so the drawable's own colours show.
            if (item.followed) {
                binding.time.background = AppCompatResources.getDrawable(
                    context,
                    DrawableIds.followedActionBackground
                )
                binding.time.backgroundTintList = null
                binding.time.setTextColor(context.getColor(ColorIds.followedActionTextColor))
            } else {
                binding.time.background = AppCompatResources.getDrawable(
                    context,
                    DrawableIds.followActionBackground
                )
                binding.time.backgroundTintList = null
                binding.time.setTextColor(context.getColor(ColorIds.followActionTextColor))
            }
            // Only the time view triggers the action callback; the avatar, the nickname, the arrow
            // and the whole row open the profile instead.
            binding.divider.isVisible = !isLast
            binding.avatar.setOnClickListener { onProfileClick() }
            binding.nickname.setOnClickListener { onProfileClick() }
            binding.time.setOnClickListener { onActionClick() }
            binding.arrow.setOnClickListener { onProfileClick() }
            binding.root.setOnClickListener { onProfileClick() }
        }
    }
}
