/*
 * Lists posts and hands each row's content to the postCard view's bindItem. Row taps go to an
 * optional listener that is set after construction. The two constructor flags pass through
 * unchanged on every bind. Across updates, posts whose ids are both non-blank are matched by id;
 * otherwise they match only when image, title and date all agree.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dx.show.app.core.adapter.BaseDiffListAdapter
import com.dx.show.app.core.adapter.diffCallback
import com.dx.show.databinding.ItemPostBinding
import app.model.PostItem

class PostAdapter(
    private val allowActionSlot: Boolean = false,
    private val showLikeCount: Boolean = false,
) : BaseDiffListAdapter<PostItem, PostAdapter.PostViewHolder>(
    diffCallback({ oldItem, newItem ->
        if (oldItem.id.isNotBlank() && newItem.id.isNotBlank()) {
            oldItem.id == newItem.id
        } else {
            oldItem.imageRes == newItem.imageRes &&
                oldItem.title == newItem.title &&
                oldItem.date == newItem.date
        }
    })
) {

    private var onItemClick: ((PostItem) -> Unit)? = null
    private var onRemoveClick: ((PostItem) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PostViewHolder {
        val binding = ItemPostBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return PostViewHolder(binding)
    }

    override fun onBindViewHolder(holder: PostViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item, allowActionSlot, showLikeCount, onItemClick, onRemoveClick)
    }

    // Holders capture the callback at bind time, so a new listener, or null, reaches only rows
    // bound after this call.
    fun setOnItemClickListener(listener: ((PostItem) -> Unit)?) {
        onItemClick = listener
    }

    class PostViewHolder(
        private val binding: ItemPostBinding,
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(
            item: PostItem,
            allowActionSlot: Boolean,
            showLikeCount: Boolean,
            onItemClick: ((PostItem) -> Unit)?,
            onRemoveClick: ((PostItem) -> Unit)?,
        ) {
            binding.postCard.bindItem(
                item = item,
                allowActionSlot = allowActionSlot,
                onRemoveClick = onRemoveClick,
                showLikeCount = showLikeCount,
            )
            binding.root.setOnClickListener {
                // With no listener set, the tap does nothing.
                onItemClick?.invoke(item)
            }
        }
    }
}
