/*
 * Shows drama cards through a diff-based list adapter, where rows count as the same item when
 * their ids match. Each created holder receives the optional click callback. Binding loads the
 * cover, fills three text views and installs a debounced click handler, which reports the bound
 * item together with its position at the time of the click.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.RecyclerView
import com.dx.show.app.core.adapter.BaseDiffListAdapter
import com.dx.show.app.core.adapter.createDiffHelper
import com.dx.show.databinding.ItemShortDramaBinding
import app.logging.load as loadCover
import app.logging.setDebouncedClickListener
import app.model.ShortDramaItem
import app.resources.DrawableIds

@StabilityInferred(parameters = 0)
class ShortDramaAdapter(
    private val onItemClick: ((ShortDramaItem, Int) -> Unit)? = null
) : BaseDiffListAdapter<ShortDramaItem, ShortDramaAdapter.ShortDramaViewHolder>(
    createDiffHelper(ShortDramaDiffCallback)
) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShortDramaViewHolder {
        val binding = ItemShortDramaBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ShortDramaViewHolder(binding, onItemClick)
    }

    override fun onBindViewHolder(holder: ShortDramaViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    @StabilityInferred(parameters = 0)
    class ShortDramaViewHolder(
        private val binding: ItemShortDramaBinding,
        private val onItemClick: ((ShortDramaItem, Int) -> Unit)?
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: ShortDramaItem) {
            // A non-blank cover URL wins. For an empty or blank URL the bundled cover resource is
            // loaded instead, and the same placeholder drawable is passed for both remaining
            // arguments.
            binding.cover.loadCover(
                item.coverUrl.takeIf { it.isNotBlank() } ?: item.coverRes,
                DrawableIds.coverPlaceholder,
                DrawableIds.coverPlaceholder
            )
            binding.titleText.text = item.playCountText
            binding.tagText.text = item.title
            binding.subtitleText.text = item.subtitle

            binding.root.setDebouncedClickListener {
                // The position is read when the click happens, not at bind time, so it follows
                // later moves. NO_POSITION means the row no longer has an adapter position, and
                // the click is dropped.
                val adapterPosition = bindingAdapterPosition
                if (adapterPosition == RecyclerView.NO_POSITION) return@setDebouncedClickListener
                onItemClick?.invoke(item, adapterPosition)
            }
        }
    }
}
