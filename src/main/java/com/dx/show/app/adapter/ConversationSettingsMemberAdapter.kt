/*
 * Shows conversation members plus add and remove action tiles in one RecyclerView list, diffed
 * through BaseDiffListAdapter with the comparison lambda given to createDiffHelper.
 * onBindViewHolder passes each item and all three constructor callbacks to MemberViewHolder.bind.
 * bind switches the row's views and its click target according to the item's kind.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.dx.show.app.core.adapter.BaseDiffListAdapter
import com.dx.show.app.core.adapter.createDiffHelper
import com.dx.show.databinding.ItemConversationSettingsMemberBinding
import app.model.MemberAction
import app.resources.DrawableIds
import app.resources.StringIds

class ConversationSettingsMemberAdapter(private val onMemberClick: (MemberAction.MemberInfo) -> Unit, private val onAddClick: () -> Unit, private val onRemoveClick: () -> Unit) : BaseDiffListAdapter<MemberAction, ConversationSettingsMemberAdapter.MemberViewHolder>(createDiffHelper({ oldItem: MemberAction, newItem: MemberAction ->
    if (oldItem is MemberAction.MemberInfo && newItem is MemberAction.MemberInfo) {
        // Members match on userId alone, so a member whose name or avatar changed still counts as
        // the same item.
        oldItem.userId == newItem.userId
    } else {
        // An action tile matches any tile of the same kind, so AddAction against AddAction gives
        // true. A member against an action, such as MemberInfo against AddAction, always gives
        // false.
        oldItem is MemberAction.AddAction && newItem is MemberAction.AddAction || oldItem is MemberAction.RemoveAction && newItem is MemberAction.RemoveAction
    }
})) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberViewHolder = MemberViewHolder(ItemConversationSettingsMemberBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: MemberViewHolder, position: Int) {
        // The callbacks are handed over on every bind instead of being stored in the holder, so a
        // recycled holder always calls this adapter's current lambdas.
        holder.bind(getItem(position), onMemberClick, onAddClick, onRemoveClick)
    }

    class MemberViewHolder(private val binding: ItemConversationSettingsMemberBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: MemberAction, onMemberClick: (MemberAction.MemberInfo) -> Unit, onAddClick: () -> Unit, onRemoveClick: () -> Unit) {
            when (item) {
                is MemberAction.MemberInfo -> {
                    // Every branch sets all three visibilities because a holder can be recycled
                    // from another kind of item. Without this, a member's name could stay visible
                    // on an add tile.
                    binding.avatar.isVisible = true
                    binding.icon.isVisible = false
                    binding.name.isVisible = true
                    binding.avatar.setAvatar(item.avatarUrl, item.avatarRes)
                    binding.name.text = item.displayName
                    // The listener is replaced on each bind, so a recycled row never fires the
                    // callback of the item it showed before.
                    binding.root.setOnClickListener { onMemberClick(item) }
                }
                MemberAction.AddAction -> {
                    binding.avatar.isVisible = false
                    binding.icon.isVisible = true
                    binding.name.isVisible = false
                    binding.icon.setImageResource(DrawableIds.addMember)
                    // The name label is hidden for action tiles, so the icon carries the
                    // accessible label instead.
                    binding.icon.contentDescription = binding.root.context.getString(StringIds.addMember)
                    binding.root.setOnClickListener { onAddClick() }
                }
                MemberAction.RemoveAction -> {
                    binding.avatar.isVisible = false
                    binding.icon.isVisible = true
                    binding.name.isVisible = false
                    binding.icon.setImageResource(DrawableIds.removeMember)
                    binding.icon.contentDescription = binding.root.context.getString(StringIds.removeMember)
                    binding.root.setOnClickListener { onRemoveClick() }
                }
            }
        }
    }
}
