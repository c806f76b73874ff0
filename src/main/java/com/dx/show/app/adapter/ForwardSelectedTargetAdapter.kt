/*
 * Shows the selected forward targets as a list of entries, each either a single target or an
 * overflow cell with up to three preview avatars and a count. getItemViewType maps each state to
 * one of two view types, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * casts the holder back by state type, so these three must stay in step. Tapping a target reports
 * its key to onRemove, and tapping the overflow cell calls onExpand. Group targets get a combined
 * avatar and all other targets get a single avatar.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.model.ConversationType
import app.model.ForwardListItem
import app.resources.DrawableIds
import app.resources.ResourceIds

import com.dx.show.app.core.adapter.BaseDiffAdapter
import com.dx.show.app.core.adapter.createDiffCallback
import com.dx.show.app.core.util.PreviewOverflowState
import com.dx.show.databinding.ItemForwardSelectedAvatarBinding
import com.dx.show.databinding.ItemForwardSelectedOverflowBinding
import com.dx.show.databinding.ItemForwardSelectedTargetBinding

class ForwardSelectedTargetAdapter(
    private val onRemove: (String) -> Unit,
    private val onExpand: () -> Unit
) : BaseDiffAdapter<PreviewOverflowState, RecyclerView.ViewHolder>(
    diffCallback = createDiffCallback({ old, new ->
        when {
            // Targets count as the same entry when their keys match, so a target whose name
            // changes updates in place and is not removed and added again.
            old is PreviewOverflowState.Target && new is PreviewOverflowState.Target -> old.item.target.key == new.item.target.key
            // Any two overflow entries count as the same entry, so a change in count or previews
            // rebinds the one overflow cell and does not replace it.
            old is PreviewOverflowState.Overflow && new is PreviewOverflowState.Overflow -> true
            else -> false
        }
    })
) {

    // This when has no else branch, so it compiles only while Target and Overflow are the only
    // subtypes of PreviewOverflowState.
    override fun getItemViewType(position: Int): Int = when (getItem(position)) {
        is PreviewOverflowState.Target -> TYPE_TARGET
        is PreviewOverflowState.Overflow -> TYPE_OVERFLOW
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Every view type other than TYPE_TARGET gets the overflow layout.
        return if (viewType == TYPE_TARGET) {
            val binding = ItemForwardSelectedTargetBinding.inflate(inflater, parent, false)
            TargetViewHolder(binding)
        } else {
            val binding = ItemForwardSelectedOverflowBinding.inflate(inflater, parent, false)
            OverflowViewHolder(binding)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val state = getItem(position)) {
            is PreviewOverflowState.Target -> {
                // This cast holds only because getItemViewType gave TYPE_TARGET for this position.
                val binding = (holder as TargetViewHolder).binding
                bindAvatar(binding.avatar, state.item)
                binding.nameText.text = state.item.target.name
                binding.root.contentDescription =
                    binding.root.context.getString(ResourceIds.forwardSelectedTargetDescription, state.item.target.name)
                binding.root.setOnClickListener {
                    onRemove(state.item.target.key)
                }
            }
            is PreviewOverflowState.Overflow -> {
                val binding = (holder as OverflowViewHolder).binding
                val avatars = state.previews
                val avatarBindings = listOf(binding.firstAvatar, binding.secondAvatar, binding.thirdAvatar)
                // There are always three slots. With two previews, the first two slots are filled
                // and the third is hidden, and any preview after the third is not shown.
                avatarBindings.forEachIndexed { index, avatarBinding ->
                    val item = avatars.getOrNull(index)
                    // Empty slots are set to GONE on each bind because a recycled cell may still
                    // show avatars from an earlier, longer list.
                    avatarBinding.root.visibility = if (item != null) View.VISIBLE else View.GONE
                    item?.let { bindAvatar(avatarBinding, it) }
                }
                binding.countText.text = binding.root.context.getString(ResourceIds.forwardOverflowCount, state.count)
                binding.root.contentDescription =
                    binding.root.context.getString(ResourceIds.forwardOverflowDescription, state.count)
                binding.root.setOnClickListener {
                    onExpand()
                }
            }
        }
    }

    // Both avatar views have their visibility set on every call, so a recycled view never keeps
    // the group or single look of the target it showed before.
    private fun bindAvatar(binding: ItemForwardSelectedAvatarBinding, item: ForwardListItem.TargetItem) {
        val isGroup = item.target.type == ConversationType.GROUP
        binding.avatarView.visibility = if (isGroup) View.GONE else View.VISIBLE
        binding.groupAvatar.visibility = if (isGroup) View.VISIBLE else View.GONE
        if (isGroup) {
            // Without member avatars, two empty slots still draw the group placeholder
            val urls = item.groupAvatarUrls.ifEmpty { listOf("", "") }
            binding.groupAvatar.setAvatarUrls(urls)
        } else {
            binding.avatarView.setAvatar(item.avatarUrl, DrawableIds.avatarPlaceholder)
        }
    }

    class TargetViewHolder(val binding: ItemForwardSelectedTargetBinding) : RecyclerView.ViewHolder(binding.root)
    class OverflowViewHolder(val binding: ItemForwardSelectedOverflowBinding) : RecyclerView.ViewHolder(binding.root)

    companion object {
        private const val TYPE_TARGET = 0
        private const val TYPE_OVERFLOW = 1
    }
}
