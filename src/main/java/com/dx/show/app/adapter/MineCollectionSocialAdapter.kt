/*
 * Shows collected social posts: avatar, nickname, publish time, optional text and an optional
 * nested image grid. Rows are diffed as the same post when nickname, publish time and content all
 * match. onBindViewHolder hands the item and the three optional callbacks to the holder's bind on
 * each bind. bind converts image resources with SocialPostAdapter.MediaGridHelper, sets grid spans
 * with setImageGridSpans and attaches SpacingDecoration at most once to the nested list. It then
 * gives the nested list a new SocialImageAdapter each time.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.model.MineCollectionSocialItem
import app.model.SocialImageItem
import app.moments.model.setImageGridSpans
import com.dx.show.app.core.adapter.BaseDiffListAdapter
import com.dx.show.app.core.adapter.createDiffCallback
import com.dx.show.app.core.util.setFormattedText
import com.dx.show.databinding.ItemMineCollectionSocialBinding

/**
 * 我的收藏 - 社交 Tab RecyclerView 适配器
 *
 * 展示收藏的社交动态列表（内容 + 头像 + 昵称 + 图片）。
 */
class MineCollectionSocialAdapter(
    private val onItemClick: ((MineCollectionSocialItem) -> Unit)? = null,
    private val onProfileClick: ((MineCollectionSocialItem) -> Unit)? = null,
    private val onImageClick: ((Int, List<SocialImageItem>) -> Unit)? = null
) : BaseDiffListAdapter<MineCollectionSocialItem, MineCollectionSocialAdapter.MineCollectionSocialViewHolder>(
    createDiffCallback(
        areItemsTheSame = { old, new ->
            old.nickname == new.nickname && old.publishTime == new.publishTime && old.content == new.content
        }
    )
) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MineCollectionSocialViewHolder {
        val binding = ItemMineCollectionSocialBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return MineCollectionSocialViewHolder(binding)
    }

    override fun onBindViewHolder(holder: MineCollectionSocialViewHolder, position: Int) {
        // The callbacks are passed on each bind instead of being stored in the holder, so the
        // holder itself keeps only its binding.
        holder.bind(getItem(position), onItemClick, onProfileClick, onImageClick)
    }

    // ==================== ViewHolder ====================

    class MineCollectionSocialViewHolder(
        private val binding: ItemMineCollectionSocialBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(
            item: MineCollectionSocialItem,
            onItemClick: ((MineCollectionSocialItem) -> Unit)?,
            onProfileClick: ((MineCollectionSocialItem) -> Unit)?,
            onImageClick: ((Int, List<SocialImageItem>) -> Unit)?
        ) {
            // 头像和昵称
            binding.avatarView.setAvatar(null, item.avatarRes)
            binding.userNameTextView.text = item.nickname

            // 发布时间
            binding.timeTextView.text = item.publishTime

            // 动态文字（空内容时隐藏）
            val text = item.content.trim()
            // Content is trimmed first, so whitespace-only content counts as empty and hides the
            // text view; the formatted text is still set while hidden.
            binding.titleTextView.apply {
                setFormattedText(text)
                visibility = if (text.isNotBlank()) View.VISIBLE else View.GONE
            }

            // 图片网格（复用 SocialPostAdapter.MediaGridHelper 统一转换）
            val imageItems = SocialPostAdapter.MediaGridHelper.toImageItems(item.imageResList)
            binding.recyclerView.apply {
                visibility = if (imageItems.isNotEmpty()) View.VISIBLE else View.GONE
                // Dropping the adapter when there are no images stops a recycled nested list from
                // keeping the previous post's images.
                if (imageItems.isEmpty()) adapter = null
            }
            if (imageItems.isNotEmpty()) {
                binding.recyclerView.setImageGridSpans(imageItems.size)
                // 添加统一间距装饰器（仅首次添加）
                if (binding.recyclerView.itemDecorationCount == 0) {
                    binding.recyclerView.addItemDecoration(SpacingDecoration())
                }
                // A new image adapter is made on every bind; the same list serves as both items
                // and sourceImageList.
                binding.recyclerView.adapter = SocialImageAdapter(
                    items = imageItems,
                    sourceImageList = imageItems,
                    onItemClick = onImageClick
                )
            }

            // 点击事件
            binding.avatarView.setOnClickListener { onProfileClick?.invoke(item) }
            // Avatar and nickname both open the profile, while a tap anywhere else on the row goes
            // to onItemClick.
            binding.userNameTextView.setOnClickListener { onProfileClick?.invoke(item) }
            binding.root.setOnClickListener { onItemClick?.invoke(item) }
        }
    }

    // ==================== 间距装饰器 ====================

    /**
     * 社交动态图片 RecyclerView 间距装饰器
     *
     * 根据实际 span count 计算间距，保证所有卡片最终宽度相等
     */
    class SpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: android.graphics.Rect,
            view: android.view.View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Spacing is 7 dp in pixels, truncated to an int; at density 3 that is 21 px.
            val spacing = (7 * view.resources.displayMetrics.density).toInt()
            val position = parent.getChildAdapterPosition(view)
            // A view with no adapter position is left with whatever offsets outRect already holds.
            if (position == RecyclerView.NO_POSITION) return
            val layoutManager = parent.layoutManager
            // Without a GridLayoutManager the math assumes 3 columns.
            val spanCount = (layoutManager as? GridLayoutManager)?.spanCount ?: 3
            val column = position % spanCount
            // Each column gives up spacing*(spanCount-1)/spanCount in total, so widths stay equal;
            // with 3 spans and 21 px the columns get left/right of 0/14, 7/7 and 14/0.
            outRect.left = column * spacing / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount
            // Only items from the second row on get a top gap, so the first row sits flush with
            // the top.
            if (position >= spanCount) {
                outRect.top = spacing
            }
        }
    }
}
