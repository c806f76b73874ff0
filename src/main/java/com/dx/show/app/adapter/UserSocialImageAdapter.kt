/*
 * Shows the images of a post, up to nine tiles, each with an optional video badge and a "+N"
 * overlay for extra images. submitImages stores the full source list and the click callback, then
 * submits only the first nine items. Each holder passes the tapped position, clamped to the source
 * list, back to that callback.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import app.logging.load as loadImage
import app.model.SocialImageItem
import app.resources.DrawableIds
import com.dx.show.app.core.adapter.BaseDiffListAdapter
import com.dx.show.app.core.adapter.createDiffHelper
import com.dx.show.databinding.ItemSocialPostImageBinding

/**
 * Tiles count as the same item only when both imageRes and imageUrl are equal.
 */
class UserSocialImageAdapter :
    BaseDiffListAdapter<SocialImageItem, UserSocialImageAdapter.UserSocialImageViewHolder>(
        diffCallback = createDiffHelper(
            itemSame = { old, new -> old.imageRes == new.imageRes && old.imageUrl == new.imageUrl }
        )
    ) {

    // This list can be longer than the displayed list, and the click callback receives it whole.
    private var sourceImages: List<SocialImageItem> = emptyList()
    private var onItemClick: ((Int, List<SocialImageItem>) -> Unit)? = null

    // If onItemClick is left out, the previous callback is kept, because the default is the
    // current value.
    fun submitImages(
        newItems: List<SocialImageItem>,
        sourceItems: List<SocialImageItem> = newItems,
        onItemClick: ((Int, List<SocialImageItem>) -> Unit)? = this.onItemClick,
        commitCallback: (() -> Unit)? = null
    ) {
        sourceImages = sourceItems
        this.onItemClick = onItemClick
        // For example, 12 source images show 9 tiles, while sourceImages still holds all 12.
        val limited = newItems.take(9)
        if (commitCallback == null) {
            submitItems(limited)
        } else {
            submitItems(limited, Runnable { commitCallback() })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserSocialImageViewHolder {
        val binding = ItemSocialPostImageBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return UserSocialImageViewHolder(binding)
    }

    override fun onBindViewHolder(holder: UserSocialImageViewHolder, position: Int) {
        // The holder keeps the sourceImages and onItemClick values from this moment until it is
        // bound again.
        holder.bind(getItem(position), position, sourceImages, onItemClick)
    }

    class UserSocialImageViewHolder(
        private val binding: ItemSocialPostImageBinding
    ) : androidx.recyclerview.widget.RecyclerView.ViewHolder(binding.root) {

        fun bind(
            item: SocialImageItem,
            position: Int,
            sourceImageList: List<SocialImageItem>,
            onItemClick: ((Int, List<SocialImageItem>) -> Unit)?
        ) {
            // Prefer the URL; fall back to the resource id, or nothing when it is 0
            binding.coverImage.loadImage(item.imageUrl.ifBlank { item.imageRes.takeIf { it != 0 } }, DrawableIds.imagePlaceholder, DrawableIds.imagePlaceholder)

            binding.badgeImage.isVisible = item.isVideo
            // The thumb and caption appear only when remainCount is above 0; the caption text is
            // set even when it stays hidden.
            binding.thumbImage.isVisible = item.remainCount > 0
            binding.captionText.isVisible = item.remainCount > 0
            binding.captionText.text = "+${item.remainCount}"

            binding.root.setOnClickListener {
                // The position is clamped to the last source index; with 3 source items, position
                // 5 becomes 2, and an empty source list gives -1.
                onItemClick?.invoke(position.coerceAtMost(sourceImageList.lastIndex), sourceImageList)
            }
        }
    }

    companion object
}
