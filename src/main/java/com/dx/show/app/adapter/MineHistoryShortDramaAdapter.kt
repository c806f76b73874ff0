/*
 * Shows short-drama history in a grid where FeedItem rows are either group titles or drama cards.
 * Row kind is mapped to view type 0 or 1, and span sizing, holder creation and binding all switch
 * on that code. fitsInSpan walks back from a card to its group title to tell whether the card sits
 * in the group's first grid row. A card click passes the FeedItem.Content together with the
 * holder's adapter position, read at the moment of the click.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dx.show.app.core.adapter.BaseDiffAdapter
import com.dx.show.app.core.adapter.createDiffCallback
import com.dx.show.databinding.ItemMineHistorySectionBinding
import com.dx.show.databinding.ItemShortDramaBinding
import app.logging.load
import app.logging.setDebouncedClickListener
import app.model.FeedItem
import app.model.ShortDramaItem
import app.resources.DrawableIds

/**
 * 历史记录页面的短剧 Adapter。
 *
 * 支持两种 item：
 * - [FeedItem.Section]：分组标题（占满一整行）
 * - [FeedItem.Content]：短剧卡片（默认占 1 列）
 */
class MineHistoryShortDramaAdapter(
    private val onItemClick: ((FeedItem.Content, Int) -> Unit)? = null
) : BaseDiffAdapter<FeedItem, RecyclerView.ViewHolder>(createDiffCallback(MineHistoryShortDramaItemDiff)) {

    companion object

    /**
     * 配置 GridLayoutManager 的 spanSizeLookup：
     * - section header：占满一整行（spanCount）
     * - content：占 1 列
     */
    fun configureSpanSizeLookup(layoutManager: GridLayoutManager) {
        // Titles take spanCount columns and cards take one. For example, with 2 columns, one title
        // row is followed by card rows two wide.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Positions outside 0 until itemCount get span 1 and never reach getItemViewType
                // or getItem.
                if (position < 0 || position >= itemCount) return 1
                return when (getItemViewType(position)) {
                    0 -> layoutManager.spanCount // section header
                    else -> 1 // content
                }
            }
        }
    }

    /**
     * 判断某个位置的 content 是否位于所在分组的第一行：
     * 从分组标题到该位置（含）的 content 数量不超过 [spanCount] 时返回 true。
     * 越界或该位置是 section header 时返回 false。
     */
    fun fitsInSpan(position: Int, spanCount: Int): Boolean {
        if (position < 0 || position >= itemCount) return false
        if (getItemViewType(position) == 0) return false
        // 往前数连续的 content，直到遇到上一个 section header
        var count = 0
        // Counting starts at the card itself, so count is at least 1. For example, with a title at
        // 0, cards at 1 to 5 and spanCount 3: position 3 counts 3 cards and returns true, while
        // position 4 counts 4 and returns false.
        for (i in position downTo 0) {
            when (getItem(i)) {
                is FeedItem.Section -> return count <= spanCount
                is FeedItem.Content -> count++
            }
        }
        // This is reached only when no title lies above, so cards are counted from the start of
        // the list.
        return count <= spanCount
    }

    /**
     * Type 0 for Section and 1 for Content is the code shared by the span lookup, fitsInSpan and
     * onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is FeedItem.Section -> 0
            is FeedItem.Content -> 1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> SectionViewHolder(
                ItemMineHistorySectionBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
            else -> DramaViewHolder(
                ItemShortDramaBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                ),
                onItemClick
            )
        }
    }

    /**
     * The casts hold because each holder was created for the view type that this row kind maps to.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val row = getItem(position)) {
            is FeedItem.Section -> (holder as SectionViewHolder).bind(row)
            is FeedItem.Content -> (holder as DramaViewHolder).bind(row)
        }
    }

    class SectionViewHolder(
        private val binding: ItemMineHistorySectionBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: FeedItem.Section) {
            binding.titleTextView.text = item.title
        }
    }

    /**
     * 卡片 ViewHolder：绑定并处理点击。
     *
     * [bindInfo] 负责把 item 的数据写到视图上（cover/标题/标签/副标题）。
     * [bind] 在 [bindInfo] 之后绑定点击事件，点击时取 [getBindingAdapterPosition] 作为当前位置。
     *
     * @param binding 短剧卡片布局，包含 ivCover、titleText、tagText、subtitleText 等
     */
    class DramaViewHolder(
        private val binding: ItemShortDramaBinding,
        private val onItemClick: ((FeedItem.Content, Int) -> Unit)?
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * 绑定短剧卡片点击事件。
         *
         * 步骤：
         * 1. [bindInfo] 设置 cover、标题、标签、副标题
         * 2. 设置根视图点击监听，点击时取当前 adapter 位置，有效则回调 [onItemClick]
         *
         * @param item 当前卡片对应的 [FeedItem.Content]
         */
        fun bind(item: FeedItem.Content) {
            bindInfo(item.item)

            // The item is captured at bind time, but the position is read only when the click
            // happens. A row moved by a later diff therefore reports its current index, and a
            // holder with no position drops the click.
            binding.root.setDebouncedClickListener {
                val pos = bindingAdapterPosition
                if (pos == RecyclerView.NO_POSITION) return@setDebouncedClickListener
                onItemClick?.invoke(item, pos)
            }
        }

        /**
         * 将 [item] 的展示数据绑定到布局：封面、播放次数文案、标题（tagText）、副标题。
         * 封面：优先用 coverUrl，为空白时改用 coverRes；占位图与错误图为同一默认图。
         *
         * @param item 短剧数据模型（封面、标题、副标题等）
         */
        private fun bindInfo(item: ShortDramaItem) {
            // ifBlank turns an empty or whitespace-only coverUrl into null, so the elvis falls
            // back to coverRes. For example, a coverUrl of "  " loads coverRes.
            binding.cover.load(
                item.coverUrl.ifBlank { null } ?: item.coverRes,
                DrawableIds.coverPlaceholder,
                DrawableIds.coverPlaceholder,
            )
            // The view named titleText shows playCountText, and tagText shows the title. Keep
            // these pairings when the layout or model fields change.
            binding.titleText.text = item.playCountText
            binding.tagText.text = item.title
            binding.subtitleText.text = item.subtitle
        }
    }
}
