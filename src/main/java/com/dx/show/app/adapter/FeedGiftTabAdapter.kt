/*
 * Shows gift category tabs and highlights one of them by id. selectTab records the new id and
 * rebinds the rows of the old and new tab. onBindViewHolder colors and bolds a title when its id
 * matches selectedId. submitList applies the selection first, then hands the list to the base
 * adapter, and a click passes the bound tab to onTabClick.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dx.show.app.core.adapter.BaseDiffAdapter
import com.dx.show.app.core.adapter.createDiffCallback
import com.dx.show.databinding.ItemFeedGiftTabBinding
import app.logging.setDebouncedClickListener
import app.model.FeedGiftTabItem
import app.resources.ColorIds as AppColors

class FeedGiftTabAdapter(
    private val onTabClick: (FeedGiftTabItem) -> Unit
) : BaseDiffAdapter<FeedGiftTabItem, FeedGiftTabAdapter.FeedGiftTabViewHolder>(createDiffCallback({ oldItem, newItem ->
    oldItem.id == newItem.id
})) {

    // -1 means no tab is selected yet
    private var selectedId: Int = -1

    fun submitList(items: List<FeedGiftTabItem>, selected: Int) {
        // This runs against the list still shown, so the notified positions are old rows; rows of
        // the new list read selectedId when they bind.
        selectTab(selected)
        submitItems(items)
    }

    fun selectTab(tabId: Int) {
        if (selectedId == tabId) return
        // Example: tabs with ids 3, 5 and 7, with 3 selected; selectTab(7) gives oldPos 0 and
        // newPos 2 and rebinds both. An id not in the list gives -1 and is skipped.
        val oldPos = currentList.indexOfFirst { it.id == selectedId }
        val newPos = currentList.indexOfFirst { it.id == tabId }
        selectedId = tabId
        if (oldPos != -1) notifyItemChanged(oldPos)
        if (newPos != -1) notifyItemChanged(newPos)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedGiftTabViewHolder {
        val binding = ItemFeedGiftTabBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return FeedGiftTabViewHolder(binding, onTabClick)
    }

    override fun onBindViewHolder(holder: FeedGiftTabViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item, item.id == selectedId)
    }

    class FeedGiftTabViewHolder(
        private val binding: ItemFeedGiftTabBinding,
        private val onTabClick: (FeedGiftTabItem) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: FeedGiftTabItem, isSelected: Boolean) {
            binding.tvTitle.text = item.title
            binding.tvTitle.setTextColor(
                ContextCompat.getColor(
                    binding.root.context,
                    if (isSelected) AppColors.tabSelected else AppColors.tabUnselected
                )
            )
            binding.tvTitle.paint.isFakeBoldText = isSelected
            // Captures the tab bound here rather than a position.
            binding.root.setDebouncedClickListener { onTabClick(item) }
        }
    }
}
