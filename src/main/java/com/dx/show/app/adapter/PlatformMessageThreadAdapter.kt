/*
 * Lists message threads, one row per item, with a formatted title and summary and a relative time
 * in the badge. Tapping a row passes its item to the click callback supplied at construction. Rows
 * are matched across list updates by id.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dx.show.app.core.adapter.BaseDiffListAdapter
import com.dx.show.app.core.adapter.diffCallback
import com.dx.show.app.core.util.toRelativeTime
import com.dx.show.app.core.util.setFormattedText
import com.dx.show.databinding.ItemPlatformMessageThreadBinding
import app.model.PlatformMessageThreadItem

class PlatformMessageThreadAdapter(
    private val onItemClick: (PlatformMessageThreadItem) -> Unit,
) : BaseDiffListAdapter<PlatformMessageThreadItem, PlatformMessageThreadAdapter.ViewHolder>(
    diffCallback({ oldItem, newItem -> oldItem.id == newItem.id })
) {

    // attachToParent is false because RecyclerView adds the row to the parent itself.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemPlatformMessageThreadBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The callback is handed over on every bind, so the row's click always reports the item
        // currently shown there.
        holder.bind(getItem(position), onItemClick)
    }

    class ViewHolder(
        private val binding: ItemPlatformMessageThreadBinding,
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(
            item: PlatformMessageThreadItem,
            onItemClick: (PlatformMessageThreadItem) -> Unit,
        ) {
            binding.title.setFormattedText(item.title)
            binding.content.setFormattedText(item.summary)
            binding.badge.text = item.notifyTime.toRelativeTime()
            // Replacing the listener on each bind stops a recycled row from reporting the item it
            // held before.
            binding.root.setOnClickListener { onItemClick(item) }
        }
    }
}
