/*
 * Shows share actions as rows, each with an icon and a label, and passes a tapped row's item to
 * the caller's callback. Construction submits the given list once. The diff callback treats two
 * entries as the same row when their action matches. The adapter hands its callback to every
 * holder it inflates.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dx.show.app.core.adapter.BaseDiffListAdapter
import com.dx.show.app.core.adapter.createDiffCallback
import com.dx.show.databinding.ItemFeedShareBinding
import app.logging.setDebouncedClickListener
import app.model.FeedShareItem

/**
 * Adapter for feed share menu
 */
class FeedShareAdapter(
    items: List<FeedShareItem>,
    private val onItemClick: (FeedShareItem) -> Unit
) : BaseDiffListAdapter<FeedShareItem, FeedShareAdapter.FeedShareViewHolder>(
    createDiffCallback({ oldItem: FeedShareItem, newItem: FeedShareItem ->
        oldItem.action == newItem.action
    })
) {

    init {
        submitItems(items)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedShareViewHolder {
        val binding = ItemFeedShareBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return FeedShareViewHolder(binding, onItemClick)
    }

    override fun onBindViewHolder(holder: FeedShareViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class FeedShareViewHolder(
        private val binding: ItemFeedShareBinding,
        private val onItemClick: (FeedShareItem) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: FeedShareItem) {
            // Views are reset on every bind, so a recycled row shows only its current item.
            binding.iconImage.setImageResource(item.iconRes)
            binding.labelText.setText(item.label)

            // Use debounced click listener to prevent rapid clicks
            binding.root.setDebouncedClickListener {
                // The listener is replaced on each bind, so a recycled row reports the item it now
                // shows.
                onItemClick(item)
            }
        }
    }
}
