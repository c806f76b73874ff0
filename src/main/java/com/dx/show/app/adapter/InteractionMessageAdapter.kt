/*
 * Shows interaction category rows, each with an icon, text, an unread badge and a tap callback.
 * The initial list is submitted in init. On each call, bind resets the icon, the texts, the badge
 * and the click listener, so a recycled holder carries over none of these from its previous item.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.model.InteractionItem
import com.dx.show.app.core.adapter.BaseDiffListAdapter
import com.dx.show.app.core.adapter.createDiffCallback
import com.dx.show.app.core.util.setFormattedText
import com.dx.show.databinding.ItemInteractionMessageBinding

class InteractionMessageAdapter(
    items: List<InteractionItem>,
    private val onItemClick: (InteractionItem) -> Unit
) : BaseDiffListAdapter<InteractionItem, InteractionMessageAdapter.InteractionMessageViewHolder>(
    createDiffCallback<InteractionItem>({ old, new -> old.type == new.type })
) {

    init {
        submitItems(items)
    }

    override fun onBindViewHolder(holder: InteractionMessageViewHolder, position: Int) {
        holder.bind(getItem(position), onItemClick)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InteractionMessageViewHolder {
        val binding = ItemInteractionMessageBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return InteractionMessageViewHolder(binding)
    }

    class InteractionMessageViewHolder(
        private val binding: ItemInteractionMessageBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: InteractionItem, onItemClick: (InteractionItem) -> Unit) {
            binding.icon.setImageResource(item.iconRes)
            binding.timeText.text = item.title
            binding.titleText.setFormattedText(item.content)
            binding.subtitleText.text = item.time
            // The unread flag outranks the count: hasUnread true with badgeCount 5 shows only a
            // dot, and a count of zero or less hides the badge.
            if (item.hasUnread) {
                binding.badge.showDot()
            } else if (item.badgeCount > 0) {
                binding.badge.showCount(item.badgeCount)
            } else {
                binding.badge.hide()
            }
            binding.root.setOnClickListener { onItemClick(item) }
        }
    }
}
