/*
 * Shows gifts as rows with icon, name and formatted price, and keeps one gift marked as selected.
 * The selection is stored as the item itself, and onBindViewHolder marks a row when its item
 * equals selectedItem. submitList resets that selection, while selectPosition moves it and rebinds
 * the old and new rows. A row click only reports its adapter position to onItemClick.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dx.show.app.core.adapter.BaseDiffAdapter
import com.dx.show.app.core.adapter.createDiffCallback
import com.dx.show.app.core.util.formatInt
import com.dx.show.databinding.ItemFeedGiftBinding
import app.model.FeedGiftItem

class FeedGiftAdapter(
    private val onItemClick: (Int) -> Unit
) : BaseDiffAdapter<FeedGiftItem, FeedGiftAdapter.FeedGiftViewHolder>(createDiffCallback({ oldItem, newItem ->
    oldItem.iconRes == newItem.iconRes &&
        oldItem.name == newItem.name &&
        oldItem.price == newItem.price
})) {

    private var selectedItem: FeedGiftItem? = null

    fun submitList(items: List<FeedGiftItem>) {
        // An empty list leaves nothing selected.
        selectedItem = items.firstOrNull()
        submitItems(items)
    }

    fun selectPosition(position: Int) {
        // A position outside the list, including -1, returns without any change.
        val item = currentList.getOrNull(position) ?: return
        if (selectedItem == item) return
        // Found before selectedItem is overwritten so the old row can be rebound as unselected; -1
        // if nothing was selected or that item has left the list.
        val oldPosition = selectedItem?.let { currentList.indexOf(it) } ?: -1
        selectedItem = item
        if (oldPosition != -1) {
            notifyItemChanged(oldPosition)
        }
        notifyItemChanged(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedGiftViewHolder {
        val binding = ItemFeedGiftBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return FeedGiftViewHolder(binding, onItemClick)
    }

    override fun onBindViewHolder(holder: FeedGiftViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item, item == selectedItem)
    }

    class FeedGiftViewHolder(
        private val binding: ItemFeedGiftBinding,
        private val onItemClick: (Int) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: FeedGiftItem, isSelected: Boolean) {
            binding.ivIcon.setImageResource(item.iconRes)
            binding.tvName.text = item.name
            binding.tvPrice.text = item.price.formatInt()
            binding.root.isSelected = isSelected
            binding.selectionIndicator.isSelected = isSelected
            binding.root.setOnClickListener { onItemClick(bindingAdapterPosition) }
        }
    }
}
