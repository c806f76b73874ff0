/*
 * Shows group rows with a group avatar, a name and member-count text, and passes the tapped row's
 * item to onItemClick. onBindViewHolder looks up the item and checks whether it is at the final
 * position, then MyGroupViewHolder.bind fills the views. The lambda given to createDiffHelper
 * matches items by id.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.model.MyGroupItem
import com.dx.show.app.core.adapter.BaseDiffListAdapter
import com.dx.show.app.core.adapter.createDiffHelper
import com.dx.show.databinding.ItemMyGroupBinding

class MyGroupsAdapter(
    private val onItemClick: (MyGroupItem) -> Unit
) : BaseDiffListAdapter<MyGroupItem, MyGroupsAdapter.MyGroupViewHolder>(
    createDiffHelper({ oldItem: MyGroupItem, newItem: MyGroupItem -> oldItem.id == newItem.id })
) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyGroupViewHolder {
        val binding = ItemMyGroupBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return MyGroupViewHolder(binding)
    }

    override fun onBindViewHolder(holder: MyGroupViewHolder, position: Int) {
        holder.bind(getItem(position), position == currentList.lastIndex, onItemClick)
    }

    class MyGroupViewHolder(
        private val binding: ItemMyGroupBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(
            item: MyGroupItem,
            isLast: Boolean,
            onItemClick: (MyGroupItem) -> Unit
        ) {
            binding.groupAvatar.setAvatarUrls(item.avatarUrls)
            binding.name.text = item.name
            binding.subtitle.text = item.memberCountText
            // The divider separates rows, so it is hidden under the final one. With a single item,
            // position 0 equals lastIndex 0, so no divider shows.
            binding.divider.isVisible = !isLast
            binding.root.setOnClickListener { onItemClick(item) }
        }
    }
}
