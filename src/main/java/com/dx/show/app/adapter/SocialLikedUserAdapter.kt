/*
 * Shows liked-user avatars from a diff-based list adapter, where items count as the same when they
 * are equal under ==. Every submission through submitLimitedList or setDisplayCount is cut to
 * displayCount with take. Raising the count later cannot bring back items that were already cut,
 * because setDisplayCount only re-trims currentList.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dx.show.app.core.adapter.BaseDiffListAdapter
import com.dx.show.app.core.adapter.createDiffHelper
import com.dx.show.app.core.util.loadAvatar
import app.model.SocialImageItem
import app.resources.DrawableIds
import com.dx.show.databinding.ItemUserSocialImageBinding

/**
 * 动态点赞用户列表适配器
 *
 * 用于展示点赞用户头像列表，支持点击回调
 */
class SocialLikedUserAdapter : BaseDiffListAdapter<SocialImageItem, SocialLikedUserAdapter.LikedUserViewHolder>(
    createDiffHelper({ oldItem: SocialImageItem, newItem: SocialImageItem -> oldItem == newItem })
) {
    // Read at bind time only; setting it does not rebind, so already bound cells keep the old
    // listener until they are rebound.
    private var onItemClick: ((SocialImageItem) -> Unit)? = null
    // Int.MAX_VALUE means no cap until setDisplayCount is called.
    private var displayCount = Int.MAX_VALUE
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LikedUserViewHolder {
        val binding = ItemUserSocialImageBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return LikedUserViewHolder(binding)
    }

    override fun onBindViewHolder(holder: LikedUserViewHolder, position: Int) {
        holder.bind(getItem(position), onItemClick)
    }
    
    /**
     * 设置点击监听器
     */
    fun setOnItemClick(listener: ((SocialImageItem) -> Unit)?) {
        onItemClick = listener
    }

    /**
     * 根据最大展示数量提交数据
     */
    fun submitLimitedList(newItems: List<SocialImageItem>) {
        // Keeps the first displayCount items, e.g. 12 users with a count of 8 keeps the first 8.
        submitItems(newItems.take(displayCount))
    }

    /**
     * 设置最大展示数量，并对当前数据进行截断
     */
    fun setDisplayCount(count: Int) {
        // Kotlin's take throws IllegalArgumentException for a negative count, so count must be
        // zero or more.
        displayCount = count
        submitItems(currentList.take(displayCount))
    }
    
    class LikedUserViewHolder(
        private val binding: ItemUserSocialImageBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        
        fun bind(
            item: SocialImageItem,
            onItemClick: ((SocialImageItem) -> Unit)?
        ) {
            // 加载头像（使用 imageUrl 或 imageRes）
            if (item.imageUrl.isNotBlank()) {
                // A non-blank URL uses the avatar placeholder; otherwise the resource id is
                // loaded.
                binding.image.loadAvatar(item.imageUrl, DrawableIds.avatarPlaceholder)
            } else {
                binding.image.loadAvatar(
                    avatarRes = item.imageRes
                )
            }
            
            binding.root.setOnClickListener {
                onItemClick?.invoke(item)
            }
        }
    }
    
    companion object {
        const val MAX_DISPLAY_COUNT = 8
    }
}
