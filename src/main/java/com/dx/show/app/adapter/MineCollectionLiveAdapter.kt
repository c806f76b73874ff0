/*
 * Shows collected live streams in a RecyclerView through BaseDiffListAdapter. The diff callback
 * from createDiffCallback treats two items as the same row only when image resource, title and
 * date all match. Each ViewHolder gets the optional click handler at creation. bind then fills
 * cover, host avatar, texts, the collected icon and the card corner radius from the item.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.model.MineCollectionLiveItem
import com.dx.show.app.core.adapter.BaseDiffListAdapter
import com.dx.show.app.core.adapter.createDiffCallback
import com.dx.show.databinding.ItemMineCollectionLiveBinding

/**
 * 我的收藏 - 直播 Tab RecyclerView 适配器
 */
class MineCollectionLiveAdapter(
    private val onItemClick: ((MineCollectionLiveItem) -> Unit)? = null
) : BaseDiffListAdapter<MineCollectionLiveItem, MineCollectionLiveAdapter.LiveViewHolder>(
    createDiffCallback(
        areItemsTheSame = { old, new ->
            old.imageRes == new.imageRes &&
            old.title == new.title &&
            old.date == new.date
        }
    )
) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LiveViewHolder {
        val binding = ItemMineCollectionLiveBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        // The handler is fixed per holder at creation, so the same callback serves every item the
        // holder is later bound to.
        return LiveViewHolder(binding, onItemClick)
    }

    override fun onBindViewHolder(holder: LiveViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class LiveViewHolder(
        private val binding: ItemMineCollectionLiveBinding,
        private val onItemClick: ((MineCollectionLiveItem) -> Unit)?
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: MineCollectionLiveItem) {
            binding.liveCoverImageView.setImageResource(item.imageRes)

            // 填充主播头像、昵称和观看人数
            binding.hostAvatarView.setAvatar(null, item.avatarRes)
            binding.titleTextView.text = item.title
            binding.userNameTextView.text = item.nickname
            binding.statsTextView.text = item.viewerCountText

            // 控制收藏状态图标显示：已收藏显示，取消收藏隐藏
            binding.likeImageView.visibility = if (item.showCollected) View.VISIBLE else View.GONE

            // 应用圆角（dp 转 px）
            val radiusPx = item.cornerRadiusDp * binding.root.resources.displayMetrics.density
            // CardView radius is in pixels, so the dp value is scaled by density; for example 8 dp
            // at density 2.75 gives 22 px.
            binding.coverCard.radius = radiusPx

            // The listener is replaced on every bind so a recycled row reports its current item;
            // with a null onItemClick the row still consumes clicks but does nothing.
            binding.root.setOnClickListener {
                onItemClick?.invoke(item)
            }
        }
    }
}
