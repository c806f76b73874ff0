/*
 * Shows platform message items in a diff-based adapter that matches rows by id; each row shows the
 * work name as its title and the message text below it, and a tap passes the whole item to the
 * callback given at construction.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.model.PlatformMessageItem
import com.dx.show.app.core.adapter.BaseDiffAdapter
import com.dx.show.app.core.adapter.diffCallback
import com.dx.show.app.core.util.setFormattedText
import com.dx.show.databinding.ItemPlatformMessageBinding

/** The opened platform message: its work name as title and its content; a tap asks to open the work. */
class PlatformMessageAdapter(
    private val onItemClick: (PlatformMessageItem) -> Unit,
) : BaseDiffAdapter<PlatformMessageItem, PlatformMessageAdapter.ViewHolder>(
    diffCallback({ oldItem, newItem -> oldItem.id == newItem.id })
) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemPlatformMessageBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.binding.title.setFormattedText(item.workName)
        // Blank parts are dropped before joining: content "A" with a blank audit reason shows just
        // "A", both present show "A" and the reason on separate lines, and both blank show empty
        // text.
        holder.binding.content.setFormattedText(listOf(item.content, item.auditReason).filter { it.isNotBlank() }.joinToString("\n"))
        // Rebinding the listener here keeps a recycled row tied to the item it now shows.
        holder.binding.root.setOnClickListener { onItemClick(item) }
    }

    class ViewHolder(val binding: ItemPlatformMessageBinding) : RecyclerView.ViewHolder(binding.root)
}
