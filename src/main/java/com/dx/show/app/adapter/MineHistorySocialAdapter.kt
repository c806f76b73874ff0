/*
 * Lists a user's social post history as title headers followed by post cards. Each item is a
 * PostFeedItem, either a TitleSection or a ContentItem that wraps a SocialPostItem. The adapter
 * passes its click callbacks into every bind call, and the holders do not keep them. A post's
 * media is either an image grid or a video cover, and each branch hides and clears the other's
 * view so a reused card shows only its own media. When a post holder is recycled, its grid images
 * are cleared before the base class runs.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dx.show.app.core.adapter.BaseDiffAdapter
import com.dx.show.app.core.adapter.diffAdapterHelper
import com.dx.show.app.core.util.formatInt
import com.dx.show.app.core.util.setFormattedText
import com.dx.show.app.model.SocialMediaContent
import com.dx.show.app.model.SocialPostItem
import com.dx.show.databinding.ItemMineHistorySectionBinding
import com.dx.show.databinding.ItemSocialPostBinding
import feed.PostFeedItem as SocialFeedItem
import feed.PostFeedItem.ContentItem
import feed.PostFeedItem.TitleSection
import app.model.SocialImageItem
import app.logging.load as loadImage
import app.resources.ColorIds
import app.resources.DimenIds
import app.resources.DrawableIds

@StabilityInferred(parameters = 0)
class MineHistorySocialAdapter(
    private val onItemClick: ((SocialPostItem) -> Unit)? = null,
    private val onProfileClick: ((SocialPostItem) -> Unit)? = null,
    private val onImageClick: ((Int, List<SocialImageItem>) -> Unit)? = null
) : BaseDiffAdapter<SocialFeedItem, RecyclerView.ViewHolder>(
    diffAdapterHelper({ oldItem: SocialFeedItem, newItem: SocialFeedItem ->
        when {
            oldItem is TitleSection && newItem is TitleSection -> oldItem.title == newItem.title
            // Identity needs both id and publishTime, so a post whose publishTime changes is
            // diffed as a removed item plus a new one, not as an update.
            oldItem is ContentItem && newItem is ContentItem -> oldItem.item.id == newItem.item.id
                    && oldItem.item.publishTime == newItem.item.publishTime

            else -> false
        }
    })
) {
    companion object {}

    override fun getItemViewType(position: Int): Int = when (getItem(position)) {
        is TitleSection -> 0
        is ContentItem -> 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = getItem(position)) {
            is TitleSection -> (holder as SectionViewHolder).bind(item)
            is ContentItem -> (holder as SocialViewHolder).bind(
                item.item,
                onItemClick,
                onProfileClick,
                onImageClick
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            SectionViewHolder(
                ItemMineHistorySectionBinding.inflate(
                    LayoutInflater.from(parent.context), parent,
                    false
                )
            )
        } else {
            SocialViewHolder(
                ItemSocialPostBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
            )
        }
    }

    // Only post holders hold grid images, so section holders skip the clear step.
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is SocialViewHolder) {
            holder.recycle()
        }
        super.onViewRecycled(holder)
    }


    class SocialViewHolder(private val binding: ItemSocialPostBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(
            item: SocialPostItem,
            onItemClick: ((SocialPostItem) -> Unit)?,
            onProfileClick: ((SocialPostItem) -> Unit)?,
            onImageClick: ((Int, List<SocialImageItem>) -> Unit)?
        ) {
            // Avatar
            binding.avatarView.setAvatar(
                item.avatarUrl,
                if (item.nickname == "示例用户")
                    DrawableIds.presetUserAvatar
                else
                    DrawableIds.defaultAvatar
            )

            // Texts
            binding.tagText.text = item.nickname
            binding.locationText.text = item.publishTime
            // The trimmed text is computed once and used twice: blank text hides the content view
            // and also sets the image grid's top margin further down.
            val cnt = item.content.trim()
            binding.contentText.setFormattedText(cnt)
            binding.contentText.visibility = if (cnt.isBlank()) View.GONE else View.VISIBLE
            // A blank location after trimming hides actionLayout as a whole.
            val loc = item.location.trim()
            binding.actionLayout.visibility = if (loc.isBlank()) View.GONE else View.VISIBLE
            binding.shareCountText.text = loc
            binding.commentCountText.text = item.likeCount.formatInt()
            binding.secondImage.setImageResource(
                if (item.isLiked) DrawableIds.socialLikedIcon
                else DrawableIds.socialLikeIcon
            )
            // The count colour follows the same isLiked flag as the like icon, so both change
            // together on rebind.
            binding.commentCountText.setTextColor(
                ContextCompat.getColor(
                    binding.root.context,
                    if (item.isLiked) ColorIds.likedColor
                    else ColorIds.unlikedTextColor
                )
            )
            binding.timeText.text = item.commentCount.formatInt()
            binding.moreText.text = item.viewCount.formatInt()
            // This view is hidden on every bind whatever the item holds.
            binding.likeCountText.visibility = View.GONE

            // Media
            val media = item.mediaContent
            when (media) {
                is SocialMediaContent.ImageGrid -> {
                    // Image entries come from the post's resource list and URL list through the
                    // shared SocialPostAdapter helper.
                    val images = SocialPostAdapter.buildImageItems(
                        media.imageResList,
                        media.imageUrlList
                    )
                    binding.contentLayout.visibility = View.GONE
                    binding.imageGridView.visibility =
                        if (images.isNotEmpty()) View.VISIBLE else View.GONE
                    if (images.isNotEmpty()) {
                        // Add top margin if content is empty
                        val lp =
                            binding.imageGridView.layoutParams as ViewGroup.MarginLayoutParams
                        // A post with blank text gets the imageGridTopMargin dimension in pixels
                        // above its grid, and a post with text gets 0. Writing the params back
                        // makes the view use the new margin.
                        lp.topMargin = if (cnt.isBlank()) {
                            binding.root.resources.getDimensionPixelSize(DimenIds.imageGridTopMargin)
                        } else {
                            0
                        }
                        binding.imageGridView.layoutParams = lp
                        binding.imageGridView.setImages(images, images, onImageClick)
                    } else {
                        // An empty image list still clears the grid, so a reused card does not
                        // show the last post's pictures.
                        binding.imageGridView.clearImages()
                    }
                }

                is SocialMediaContent.VideoCover -> {
                    // A null cover hides contentLayout and skips the image load.
                    val coverSrc = SocialPostAdapter.videoCoverImage(media)
                    binding.imageGridView.visibility = View.GONE
                    binding.imageGridView.clearImages()
                    binding.contentLayout.visibility =
                        if (coverSrc != null) View.VISIBLE else View.GONE
                    if (coverSrc != null) {
                        binding.shapeImage.loadImage(
                            coverSrc,
                            DrawableIds.coverPlaceholder,
                            DrawableIds.coverPlaceholder
                        )
                    }
                }

            }

            // All three listeners are replaced on every bind. The avatar and the nickname both
            // open the profile callback for the post currently bound.
            binding.root.setOnClickListener { onItemClick?.invoke(item) }
            binding.avatarView.setOnClickListener { onProfileClick?.invoke(item) }
            binding.tagText.setOnClickListener { onProfileClick?.invoke(item) }
        }

        /**
         * Called from onViewRecycled, so a card that leaves the screen drops its grid images
         * before it is rebound.
         */
        fun recycle() {
            binding.imageGridView.clearImages(false)
        }
    }

    class SectionViewHolder(private val binding: ItemMineHistorySectionBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(item: TitleSection) {
            binding.titleTextView.text = item.title
        }
    }
}
