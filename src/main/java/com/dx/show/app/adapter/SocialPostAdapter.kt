/*
 * Binds social posts into one row layout and forwards taps to the callbacks given at construction.
 * Rows match by post id and are rebound when the items are not ==, and submitData hands a new list
 * to the base adapter's submitItems. The mode, fixed for each adapter, decides only whether the
 * like and comment views get listeners. Each bind resets visibility, media and the click
 * listeners, because holders are reused across posts, and onViewRecycled clears the image grid
 * before a holder goes back to the pool.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.logging.load as loadImage
import app.model.SocialImageItem
import app.resources.ColorIds
import app.resources.DrawableIds
import com.dx.show.app.core.adapter.BaseDiffListAdapter
import com.dx.show.app.core.util.formatInt
import com.dx.show.app.core.util.setFormattedText
import com.dx.show.app.model.SocialMediaContent
import com.dx.show.app.model.SocialPostItem
import com.dx.show.databinding.ItemSocialPostBinding

/**
 * Social moment rows (ItemSocialPostBinding): the home feed (FEED, with like and comment actions)
 * and a user's own lists (PERSONAL, where only the card, avatar and images react).
 */
class SocialPostAdapter(
    private val mode: Mode,
    private val onPostClick: (SocialPostItem) -> Unit = {},
    private val onCreatorClick: (SocialPostItem) -> Unit = {},
    private val onZoom: (Int, List<SocialImageItem>) -> Unit = { _, _ -> },
    private val onToggleLike: (SocialPostItem) -> Unit = {},
    private val onOpenComments: (SocialPostItem) -> Unit = {}
) : BaseDiffListAdapter<SocialPostItem, SocialPostAdapter.SocialPostViewHolder>(object : DiffUtil.ItemCallback<SocialPostItem>() {
    override fun areItemsTheSame(oldItem: SocialPostItem, newItem: SocialPostItem) = oldItem.id == newItem.id
    override fun areContentsTheSame(oldItem: SocialPostItem, newItem: SocialPostItem) = oldItem == newItem
}) {
    // FEED gives the like and comment views their listeners, and PERSONAL sets those listeners to
    // null.
    enum class Mode { FEED, PERSONAL }

    // Maps the personal-list callback names onto the primary ones, and the like and comment
    // callbacks keep their empty defaults.
    constructor(
        mode: Mode,
        onCardClick: (SocialPostItem) -> Unit,
        onAvatarClick: (SocialPostItem) -> Unit,
        onImageClick: (Int, List<SocialImageItem>) -> Unit
    ) : this(mode, onPostClick = onCardClick, onCreatorClick = onAvatarClick, onZoom = onImageClick)

    /** Shows [items]; [onCommitted] runs once they are applied to the list. */
    fun submitData(items: List<SocialPostItem>, onCommitted: () -> Unit) = submitItems(items, Runnable(onCommitted))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        SocialPostViewHolder(ItemSocialPostBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: SocialPostViewHolder, position: Int) = holder.bind(getItem(position))

    // The grid is cleared on each recycle, so a pooled holder reaches its next bind without the
    // last post's images set.
    override fun onViewRecycled(holder: SocialPostViewHolder) {
        holder.binding.imageGridView.clearImages(false)
        super.onViewRecycled(holder)
    }

    inner class SocialPostViewHolder(val binding: ItemSocialPostBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: SocialPostItem) {
            binding.avatarView.setAvatar(item.avatarUrl, DrawableIds.defaultAvatar)
            binding.tagText.text = item.nickname
            // locationText shows the post time: the display form when it is present, else the raw
            // publishTime.
            binding.locationText.text = item.displayPublishTime ?: item.publishTime
            // Content is trimmed first, so text of only spaces or newlines hides the view; for
            // example, "  \n" becomes empty and contentText goes GONE.
            val content = item.content.trim()
            binding.contentText.setFormattedText(content)
            binding.contentText.visibility = if (content.isBlank()) View.GONE else View.VISIBLE
            // The location goes into shareCountText, and actionLayout is hidden when the trimmed
            // location is blank.
            val location = item.location.trim()
            binding.actionLayout.visibility = if (location.isBlank()) View.GONE else View.VISIBLE
            binding.shareCountText.text = location
            // commentCountText carries the like count, and its color and the icon in secondImage
            // follow isLiked.
            binding.commentCountText.text = item.likeCount.formatInt()
            binding.secondImage.setImageResource(if (item.isLiked) DrawableIds.socialLikedIcon else DrawableIds.socialLikeIcon)
            binding.commentCountText.setTextColor(
                ContextCompat.getColor(binding.root.context, if (item.isLiked) ColorIds.likedColor else ColorIds.unlikedTextColor)
            )
            // timeText shows the comment count and moreText the view count, while likeCountText is
            // hidden on every bind.
            binding.timeText.text = item.commentCount.formatInt()
            binding.moreText.text = item.viewCount.formatInt()
            binding.likeCountText.visibility = View.GONE
            // Each media branch hides the other branch's view, so a reused holder drops the media
            // kind it showed before.
            when (val media = item.mediaContent) {
                is SocialMediaContent.ImageGrid -> {
                    val images = buildImageItems(media.imageResList, media.imageUrlList)
                    binding.contentLayout.visibility = View.GONE
                    // An empty list, for example urls that are all blank, hides the grid and
                    // clears it instead of setting zero images.
                    binding.imageGridView.visibility = if (images.isNotEmpty()) View.VISIBLE else View.GONE
                    if (images.isNotEmpty()) binding.imageGridView.setImages(images, images, onZoom)
                    else binding.imageGridView.clearImages()
                }
                is SocialMediaContent.VideoCover -> {
                    // The cover is a url String, a resource Int or null, and null hides
                    // contentLayout.
                    val cover = videoCoverImage(media)
                    binding.imageGridView.visibility = View.GONE
                    binding.imageGridView.clearImages()
                    binding.contentLayout.visibility = if (cover != null) View.VISIBLE else View.GONE
                    if (cover != null) {
                        binding.shapeImage.loadImage(cover, DrawableIds.coverPlaceholder, DrawableIds.coverPlaceholder)
                    }
                    // A video post opens its detail, where the video plays.
                    binding.contentLayout.setOnClickListener { onPostClick(item) }
                }
            }
            // Listeners are set on every bind and capture this item, so a reused view calls back
            // with the post it now shows.
            binding.root.setOnClickListener { onPostClick(item) }
            binding.avatarView.setOnClickListener { onCreatorClick(item) }
            binding.tagText.setOnClickListener { onCreatorClick(item) }
            // Only the feed likes and comments from the row; personal lists open the post instead.
            val like = if (mode == Mode.FEED) View.OnClickListener { onToggleLike(item) } else null
            val comments = if (mode == Mode.FEED) View.OnClickListener { onOpenComments(item) } else null
            // In PERSONAL mode, passing null clears any listener the view still held.
            binding.secondImage.setOnClickListener(like)
            binding.commentCountText.setOnClickListener(like)
            binding.firstImage.setOnClickListener(comments)
            binding.timeText.setOnClickListener(comments)
        }
    }

    // buildImageItems drops blank urls, so the urls ["", "a"] give one item; only an empty url
    // list falls back to resources, so urls that are all blank give an empty grid.
    companion object {
        /** Urls come first; local resources fill in when a post has no urls. */
        fun buildImageItems(imageResIds: List<Int>, imageUrls: List<String>): List<SocialImageItem> =
            if (imageUrls.isNotEmpty()) imageUrls.filter { it.isNotBlank() }.map { SocialImageItem(imageUrl = it) }
            else MediaGridHelper.toImageItems(imageResIds)

        /** The cover url, else the cover resource, else null when the post has neither. */
        fun videoCoverImage(media: SocialMediaContent.VideoCover): Any? =
            media.coverUrl.takeIf { it.isNotBlank() } ?: media.coverRes.takeIf { it != 0 }

        /**
         * Unlike videoCoverImage, this keeps both cover sources plus the video url and isVideo; it
         * is null only when the url is blank and coverRes is 0.
         */
        fun buildVideoCoverItem(media: SocialMediaContent.VideoCover): SocialImageItem? =
            if (media.coverUrl.isBlank() && media.coverRes == 0) null
            else SocialImageItem(imageRes = media.coverRes, imageUrl = media.coverUrl, isVideo = true, videoUrl = media.videoUrl)
    }

    // Zero resource ids are dropped, so [0, 5] yields one item, for resource 5.
    object MediaGridHelper {
        fun toImageItems(imageResList: List<Int>): List<SocialImageItem> =
            imageResList.filter { it != 0 }.map { SocialImageItem(imageRes = it) }
    }
}
