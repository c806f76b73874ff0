/*
 * Shows a history grid where section headers fill a whole row and each short-video entry takes one
 * cell. Items are FeedBlock values held by the diffing base adapter. The diff treats two sections
 * as the same item when their titles match, and two content blocks as the same item when their
 * recordKey values match. getItemViewType maps sections to 0 and content to 1, and
 * onCreateViewHolder, onBindViewHolder and the span lookup all depend on that mapping.
 * applySpanSizeLookup must be applied to the grid's layout manager, or headers take a single cell.
 */
package com.dx.show.app.adapter

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dx.show.app.core.adapter.BaseDiffAdapter
import com.dx.show.app.core.adapter.diffAdapterHelper
import com.dx.show.databinding.ItemMineHistorySectionBinding
import com.dx.show.databinding.ItemMineHistoryShortVideoBinding
import app.model.FeedBlock
import app.logging.load as loadImage
import app.resources.ColorIds
import app.resources.DrawableIds

@StabilityInferred(parameters = 0)
class MineHistoryShortVideoAdapter(
    private val onItemClick: ((FeedBlock.ContentBlock) -> Unit)? = null
) : BaseDiffAdapter<FeedBlock, RecyclerView.ViewHolder>(
    diffAdapterHelper({ oldItem: FeedBlock, newItem: FeedBlock ->
        when {
            oldItem is FeedBlock.SectionBlock && newItem is FeedBlock.SectionBlock -> {
                oldItem.title == newItem.title
            }

            oldItem is FeedBlock.ContentBlock && newItem is FeedBlock.ContentBlock -> {
                // A section compared with a content block is never the same item, so a position
                // that changes kind is animated as a removal plus an insertion.
                oldItem.recordKey == newItem.recordKey
            }

            else -> false
        }
    })
) {

    companion object

    // The lookup reads the current list at layout time through getItemViewType: with spanCount 3,
    // a header spans 3 columns and each video spans 1.
    fun applySpanSizeLookup(layoutManager: GridLayoutManager) {
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (getItemViewType(position) == 0) layoutManager.spanCount else 1
            }

        }
    }

    // Codes 0 and 1 are shared with onCreateViewHolder and the span lookup, so changing one here
    // means changing all three.
    override fun getItemViewType(position: Int): Int = when (getItem(position)) {
        is FeedBlock.SectionBlock -> 0
        is FeedBlock.ContentBlock -> 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts hold because onCreateViewHolder builds the matching holder class for the same
        // type code.
        when (val item = getItem(position)) {
            is FeedBlock.SectionBlock -> (holder as SectionViewHolder).bind(item)
            is FeedBlock.ContentBlock -> (holder as ShortVideoViewHolder).bind(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any code other than 0 gets a video holder.
        return if (viewType == 0) {
            val binding = ItemMineHistorySectionBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            SectionViewHolder(binding)
        } else {
            val binding = ItemMineHistoryShortVideoBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            ShortVideoViewHolder(
                binding,
                onItemClick
            )
        }

    }

    class ShortVideoViewHolder(
        private val binding: ItemMineHistoryShortVideoBinding,
        private val onItemClick: ((FeedBlock.ContentBlock) -> Unit)?
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: FeedBlock.ContentBlock) {
            // The same placeholder is shown while loading and when loading fails.
            binding.historyCover.loadImage(item.imageUrl, DrawableIds.coverPlaceholder, DrawableIds.coverPlaceholder)
            binding.historyTitle.text = item.likeCount
            binding.historyIcon.setImageResource(
                if (item.detailItem.isLiked) DrawableIds.likedIcon
                else DrawableIds.likeIcon
            )
            // The tint follows the same isLiked flag as the icon, so a reused holder never keeps
            // the previous item's colour.
            binding.historyIcon.imageTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    binding.root.context,
                    if (item.detailItem.isLiked) ColorIds.likedColor
                    else ColorIds.unlikedIconTint
                )
            )

            // The listener is replaced on every bind, so a recycled holder reports the item it
            // currently shows.
            binding.root.setOnClickListener {
                onItemClick?.invoke(item)
            }
        }
    }

    class SectionViewHolder(
        private val binding: ItemMineHistorySectionBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: FeedBlock.SectionBlock) {
            binding.titleTextView.text = item.title
        }
    }
}
