/*
 * Shows a user's own short-video posts as a diffed list of cards. Each row fills a post card, an
 * audit-status label and a playback-status badge from one PostItem. The click callbacks live on
 * the adapter and are handed to the holder on every bind.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.model.PostItem
import app.moments.model.bindAuditStatus
import com.dx.show.app.core.adapter.BaseDiffListAdapter
import com.dx.show.app.core.adapter.createDiffCallback
import com.dx.show.app.core.util.ExpiryChecker
import com.dx.show.databinding.ItemMineShortVideoPostBinding
import com.dx.show.ui.widgets.ShortVideoPostCardView

/**
 * Rows are matched by id only when both ids are non-blank. Otherwise imageRes, title and date must
 * all be equal. For example, two items with blank ids but the same image, title and date count as
 * the same row, so the list updates that row in place.
 */
class MineShortVideoPostAdapter : BaseDiffListAdapter<PostItem, MineShortVideoPostAdapter.PostViewHolder>(
    createDiffCallback(
        areItemsTheSame = { oldItem, newItem ->
            if (oldItem.id.isNotBlank() && newItem.id.isNotBlank()) {
                oldItem.id == newItem.id
            } else {
                oldItem.imageRes == newItem.imageRes &&
                    oldItem.title == newItem.title &&
                    oldItem.date == newItem.date
            }
        },
    ),
) {
    // Both callbacks are read each time a row binds, so a row bound before one of them was set
    // only picks it up on its next bind.
    var onItemClick: ((PostItem) -> Unit)? = null
    var onRemoveClick: ((PostItem) -> Unit)? = null

    class PostViewHolder(
        val binding: ItemMineShortVideoPostBinding,
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(
            item: PostItem,
            onItemClick: ((PostItem) -> Unit)?,
            onRemoveClick: ((PostItem) -> Unit)?,
        ) {
            binding.postCard.bindItem(
                item = item,
                showLikeCount = true,
                onRemoveClick = onRemoveClick,
                allowActionSlot = true,
            )
            binding.postLabel.bindAuditStatus(
                item.auditStatus,
                item.auditResult,
            )
            // A null result means the playback status has no label to show, so the badge is
            // hidden.
            val statusTextResId = ExpiryChecker.getStatusTextResId(item.playbackStatus)
            binding.postBadge.visibility = if (statusTextResId == null) View.GONE else View.VISIBLE
            // The text is set only when there is a resource, so a hidden badge keeps its old text
            // until the next label arrives.
            statusTextResId?.let { binding.postBadge.setText(it) }
            // The listener is replaced on every bind so a recycled view reports the item it now
            // shows.
            binding.root.setOnClickListener { onItemClick?.invoke(item) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PostViewHolder {
        val binding = ItemMineShortVideoPostBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false,
        )
        return PostViewHolder(binding)
    }

    override fun onBindViewHolder(holder: PostViewHolder, position: Int) {
        holder.bind(getItem(position), onItemClick, onRemoveClick)
    }
}
