/*
 * Feeds a RecyclerView with live-history rows, each showing a cover image, a date and a formatted
 * viewer count. Rows are matched across updates by cover resource, date and viewer text together,
 * with no separate id.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.model.MineCollectionLiveItem
import app.resources.ResourceIds2
import com.dx.show.app.core.adapter.BaseDiffListAdapter
import com.dx.show.app.core.adapter.createDiffCallback
import com.dx.show.databinding.ItemMineHistoryLiveBinding

class MineHistoryLiveAdapter(
    private val onItemClick: ((MineCollectionLiveItem) -> Unit)? = null,
) : BaseDiffListAdapter<MineCollectionLiveItem, MineHistoryLiveAdapter.LiveViewHolder>(
    diffCallback = createDiffCallback(
        areItemsTheSame = { oldItem, newItem ->
            oldItem.imageRes == newItem.imageRes &&
                oldItem.date == newItem.date &&
                oldItem.viewerCountText == newItem.viewerCountText
        },
    ),
) {

    // The optional click callback is handed to every holder when it is created.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LiveViewHolder {
        return LiveViewHolder(
            binding = ItemMineHistoryLiveBinding.inflate(LayoutInflater.from(parent.context), parent, false),
            onItemClick = onItemClick,
        )
    }

    override fun onBindViewHolder(holder: LiveViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class LiveViewHolder(
        private val binding: ItemMineHistoryLiveBinding,
        private val onItemClick: ((MineCollectionLiveItem) -> Unit)?,
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: MineCollectionLiveItem) {
            binding.coverImageView.setImageResource(item.imageRes)
            binding.dateTextView.setText(item.date)
            // The viewer count text is inserted into the viewerCountFormat string.
            binding.hotTextView.setText(binding.root.context.getString(ResourceIds2.viewerCountFormat, item.viewerCountText))
            // With no callback supplied, tapping a row does nothing.
            binding.root.setOnClickListener {
                onItemClick?.invoke(item)
            }
        }
    }
}
