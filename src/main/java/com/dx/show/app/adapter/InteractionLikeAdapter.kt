/*
 * Binds like interaction rows: a stack of actor avatars, a title, an optional count line, the time
 * and an optional cover image. Rows are diffed by id through BaseDiffListAdapter, and the
 * constructor's initial list is submitted from init. Each view holder receives the item and actor
 * callbacks when it is created, and bind wires them to the row and to individual avatars.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.logging.load
import app.model.InteractionActor
import app.model.InteractionLikeItem
import app.resources.DrawableIds
import com.bumptech.glide.Glide
import com.dx.show.app.core.adapter.BaseDiffListAdapter
import com.dx.show.app.core.adapter.createDiffCallback
import com.dx.show.app.core.util.setFormattedText
import com.dx.show.databinding.ItemInteractionLikeBinding

class InteractionLikeAdapter(
    private val onItemClick: (InteractionLikeItem) -> Unit,
    private val onActorClick: (InteractionActor) -> Unit,
    items: List<InteractionLikeItem> = emptyList()
) : BaseDiffListAdapter<InteractionLikeItem, InteractionLikeAdapter.InteractionLikeViewHolder>(
    createDiffCallback<InteractionLikeItem>({ oldItem, newItem -> oldItem.id == newItem.id })
) {

    // The initial list, empty by default, is submitted once the base adapter is built with its
    // diff callback.
    init {
        submitItems(items)
    }

    override fun onBindViewHolder(holder: InteractionLikeViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InteractionLikeViewHolder {
        val binding = ItemInteractionLikeBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return InteractionLikeViewHolder(binding, onItemClick, onActorClick)
    }

    class InteractionLikeViewHolder(
        private val binding: ItemInteractionLikeBinding,
        private val onItemClick: (InteractionLikeItem) -> Unit,
        private val onActorClick: (InteractionActor) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: InteractionLikeItem) {
            binding.avatarStack.setAvatars(item.avatarUrls, DrawableIds.avatarPlaceholder)
            binding.avatarStack.setOnActorClickListener { index ->
                item.actors.getOrNull(index)?.let(onActorClick)
            }
            binding.avatarStack.contentDescription = item.content
            binding.titleText.setFormattedText(
                if (item.hasAggregateId) item.content else item.nickname
            )
            binding.countText.setFormattedText(item.content)
            binding.countText.visibility =
                if (!item.hasAggregateId && item.content.isNotBlank()) View.VISIBLE else View.GONE
            binding.timeText.text = item.time

            // Sub type 1 without a cover URL has no cover to show
            val shouldShowCoverImage = !(item.subType == 1 && item.coverUrl.isBlank())
            binding.avatarImage.isVisible = shouldShowCoverImage
            if (shouldShowCoverImage) {
                binding.avatarImage.load(
                    model = item.coverUrl.ifBlank { null } ?: item.coverRes,
                    placeholder = item.coverRes,
                    error = item.coverRes
                )
            } else {
                // Clearing the Glide request stops a load started for an earlier item from later
                // filling this hidden, recycled image.
                Glide.with(binding.avatarImage).clear(binding.avatarImage)
                binding.avatarImage.setImageDrawable(null)
            }
            binding.root.setOnClickListener { onItemClick(item) }
        }
    }
}
