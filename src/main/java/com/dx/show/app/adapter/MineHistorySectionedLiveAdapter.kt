/*
 * Shows a grid of past live streams split into titled groups, where each ListRow is either a group
 * title or a live card. Row kind is mapped to view type 0 or 1, and that code drives three places:
 * the span lookup, holder creation and binding. The card size is held in the adapter and starts at
 * 0 until updateSize stores a pixel size. Any change is pushed to cards by rebinding every row,
 * and each LiveViewHolder reads the adapter's current size when it binds.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dx.show.app.core.adapter.BaseDiffAdapter
import com.dx.show.app.core.adapter.createDiffCallback
import com.dx.show.databinding.ItemMineHistoryLiveBinding
import com.dx.show.databinding.ItemMineHistorySectionBinding
import app.model.ListRow
import app.model.MineCollectionLiveItem
import app.resources.ResourceIds2

/**
 * 带分组标题（section header）的直播历史 Adapter。
 *
 * 支持两种 item：
 * - [ListRow.RowTitle]：分组标题（跨一整行 span）
 * - [ListRow.RowItem]：直播封面卡片
 *
 * 尺寸策略：
 * - 外部通过 [updateSize] 传入封面 item 的宽高，本 Adapter 更新 [viewWidth]/[viewHeight]，
 *   并 `notifyItemRangeChanged` 触发 rebind，让卡片应用新宽高
 */
class MineHistorySectionedLiveAdapter(
    private val onItemClick: ((MineCollectionLiveItem) -> Unit)? = null
) : BaseDiffAdapter<ListRow, RecyclerView.ViewHolder>(createDiffCallback(MineHistorySectionedLiveAdapterItemDiff)) {

    companion object

    /** 当前封面卡片宽度（像素），通过 [updateSize] 写入 */
    private var viewWidth: Int = 0
    /** 当前封面卡片高度（像素），通过 [updateSize] 写入 */
    private var viewHeight: Int = 0

    /**
     * 配置 GridLayoutManager 的 spanSizeLookup：
     * - section header：占满一整行（span = spanCount）
     * - live item：占 1 列
     */
    fun configureSpanSizeLookup(layoutManager: GridLayoutManager) {
        // The lookup calls getItemViewType, so it must agree with the codes set below. For
        // example, with spanCount 3 a title takes all 3 columns and cards take 1 each, so three
        // cards fit per row.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when (getItemViewType(position)) {
                    0 -> layoutManager.spanCount // section header
                    else -> 1 // live card
                }
            }
        }
    }

    /**
     * Type 0 for titles and 1 for cards is the contract shared by the span lookup,
     * onCreateViewHolder and onBindViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is ListRow.RowTitle -> 0
            is ListRow.RowItem -> 1
        }
    }

    /**
     * 更新封面卡片宽高；有变化时刷新全部项。
     *
     * 这里用 `notifyItemRangeChanged(0, itemCount)` 而不是精确刷新，
     * 确保所有可见项都会重新绑定并应用新宽高（简单可靠）。
     */
    fun updateSize(widthPx: Int, heightPx: Int) {
        // Repeated calls with an unchanged size, for example on every layout pass, return here
        // without rebinding anything.
        if (viewWidth == widthPx && viewHeight == heightPx) return
        viewWidth = widthPx
        viewHeight = heightPx
        // Title rows are notified too but ignore the size; card rows rebind, and bind reads the
        // new fields through applySizeToRoot.
        notifyItemRangeChanged(0, itemCount)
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
            else -> LiveViewHolder(
                ItemMineHistoryLiveBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                ),
                onItemClick
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts hold because each holder was created for the view type that getItemViewType
        // gave this same row kind.
        when (val row = getItem(position)) {
            is ListRow.RowTitle -> (holder as SectionViewHolder).bind(row)
            is ListRow.RowItem -> (holder as LiveViewHolder).bind(row.item)
        }
    }

    class SectionViewHolder(private val binding: ItemMineHistorySectionBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(row: ListRow.RowTitle) {
            binding.titleTextView.text = row.title
        }
    }

    /**
     * The holder is inner so that it reads the adapter's current viewWidth and viewHeight at each
     * bind, not a copy taken when it was created.
     */
    inner class LiveViewHolder(
        private val binding: ItemMineHistoryLiveBinding,
        private val onItemClick: ((MineCollectionLiveItem) -> Unit)?
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * 宽高都有效（> 0）时，将 [viewWidth]/[viewHeight] 应用到 root 的 layoutParams。
         */
        private fun applySizeToRoot() {
            val width = viewWidth
            val height = viewHeight
            // While either value is still 0, before the first updateSize, the inflated layout
            // keeps its own size.
            if (width > 0 && height > 0) {
                // Assigning the params back through the setter makes the view lay out again with
                // the new width and height.
                binding.root.layoutParams = binding.root.layoutParams.apply {
                    this.width = width
                    this.height = height
                }
            }
        }

        fun bind(item: MineCollectionLiveItem) {
            // 每次 bind 都应用当前尺寸
            applySizeToRoot()
            binding.coverImageView.setImageResource(item.imageRes)
            binding.dateTextView.text = item.date
            binding.hotTextView.text = binding.root.context.getString(
                ResourceIds2.viewerCountFormat,
                item.viewerCountText
            )
            // The listener is replaced on every bind, so a recycled holder reports the item it
            // shows now.
            binding.root.setOnClickListener {
                onItemClick?.invoke(item)
            }
        }
    }
}
