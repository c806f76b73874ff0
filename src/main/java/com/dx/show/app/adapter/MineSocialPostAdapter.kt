/*
 * Shows the user's own social posts as a diffed list. Each row carries the creator header, text,
 * engagement counts, audit status and one media area. The media area is either an image grid or a
 * video cover, and each bind shows one and resets the other. Click callbacks and the audit-status
 * flag are fixed at construction and passed into the holder on every bind. The adapter also clears
 * a row's image grid when its view is recycled.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.logging.loadCenterCrop
import app.model.SocialImageItem
import app.moments.model.applyImageRowMargins
import app.moments.model.bindAuditStatus
import app.resources.ColorIds
import app.resources.DimenIds
import app.resources.DrawableIds
import com.dx.show.app.core.adapter.BaseDiffListAdapter
import com.dx.show.app.core.util.formatInt
import com.dx.show.app.core.util.setFormattedText
import com.dx.show.app.model.SocialMediaContent
import com.dx.show.app.model.MomentFeedItem
import com.dx.show.databinding.ItemSocialPostBinding

class MineSocialPostAdapter(
    private val onItemClick: ((MomentFeedItem) -> Unit)? = null,
    private val onProfileClick: ((MomentFeedItem) -> Unit)? = null,
    private val onImageClick: ((Int, List<SocialImageItem>) -> Unit)? = null,
    private val onDeleteClick: ((MomentFeedItem) -> Unit)? = null,
    private val showAuditStatus: Boolean = true
) : BaseDiffListAdapter<MomentFeedItem, MineSocialPostAdapter.SocialPostViewHolder>(object : DiffUtil.ItemCallback<MomentFeedItem>() {
    /**
     * Rows are matched by postId. A change to any other field counts as a content change, because
     * the second check compares whole items with equals.
     */
    override fun areItemsTheSame(oldItem: MomentFeedItem, newItem: MomentFeedItem): Boolean {
        return oldItem.postId == newItem.postId
    }

    override fun areContentsTheSame(oldItem: MomentFeedItem, newItem: MomentFeedItem): Boolean {
        return oldItem == newItem
    }
}) {

    class SocialPostViewHolder(val binding: ItemSocialPostBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(
            item: MomentFeedItem,
            onItemClick: ((MomentFeedItem) -> Unit)?,
            onProfileClick: ((MomentFeedItem) -> Unit)?,
            onImageClick: ((Int, List<SocialImageItem>) -> Unit)?,
            onDeleteClick: ((MomentFeedItem) -> Unit)?,
            showAuditStatus: Boolean
        ) {
            binding.avatarView.setAvatar(item.creatorAvatar, DrawableIds.avatarPlaceholder)
            binding.tagText.text = item.creatorName
            // When createdAtText is null, the raw createdAt value is shown instead.
            binding.locationText.text = item.createdAtText ?: item.createdAt
            // The text is trimmed before the blank check, so content made only of whitespace hides
            // the text view. That blank check also drives the media top margin below.
            val content = item.content.trim()
            binding.contentText.setFormattedText(content)
            binding.contentText.visibility = if (content.isBlank()) View.GONE else View.VISIBLE

            // shortLocation feeds shareCountText, and the whole actionLayout is hidden when the
            // trimmed value is blank.
            val shareCount = item.shortLocation.trim()
            binding.actionLayout.visibility = if (shareCount.isBlank()) View.GONE else View.VISIBLE
            binding.shareCountText.text = shareCount
            bindEngagement(item)
            binding.timeText.text = item.commentCount.formatInt()
            binding.moreText.text = item.viewCount.formatInt()
            // The delete area shows only when an onDeleteClick callback was given. Its click is
            // wired in bindClicks.
            binding.bodyLayout.visibility = if (onDeleteClick != null) View.VISIBLE else View.GONE
            binding.likeCountText.visibility = View.GONE
            // When showAuditStatus is false, null is passed instead of the status.
            binding.nameText.bindAuditStatus(
                item.auditStatus.takeIf { showAuditStatus },
                item.auditResult,
            )

            // Views are reused across rows, so each media branch also hides the other branch's
            // view. An image row that was recycled into a video row therefore loses its old grid.
            when (val mediaContent = item.mediaContent) {
                is SocialMediaContent.ImageGrid -> {
                    val images = SocialPostAdapter.buildImageItems(mediaContent.imageResList, mediaContent.imageUrlList)
                    binding.contentLayout.visibility = View.GONE
                    binding.imageGridView.visibility = if (images.isNotEmpty()) View.VISIBLE else View.GONE
                    if (images.isNotEmpty()) {
                        // The media gets a top gap only when there is no text above it. Blank
                        // content gives it the mediaTopMargin dimension, and any visible text
                        // gives it 0.
                        binding.imageGridView.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                            topMargin =
                                if (content.isBlank()) {
                                    binding.root.resources.getDimensionPixelSize(DimenIds.mediaTopMargin)
                                } else {
                                    0
                                }
                        }
                        binding.imageGridView.setImages(images, images, onImageClick)
                    } else {
                        // The grid is cleared when there are no images, so it keeps no images from
                        // a row it showed before.
                        binding.imageGridView.clearImages()
                    }
                }

                is SocialMediaContent.VideoCover -> {
                    // When videoCoverImage returns null, the cover area is hidden and no image is
                    // loaded.
                    val imageModel = SocialPostAdapter.videoCoverImage(mediaContent)
                    binding.imageGridView.visibility = View.GONE
                    binding.imageGridView.clearImages()
                    binding.contentLayout.visibility = if (imageModel != null) View.VISIBLE else View.GONE
                    if (imageModel != null) {
                        binding.contentLayout.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                            topMargin =
                                if (content.isBlank()) {
                                    binding.root.resources.getDimensionPixelSize(DimenIds.mediaTopMargin)
                                } else {
                                    0
                                }
                        }
                        binding.shapeImage.loadCenterCrop(
                            imageModel,
                            DrawableIds.videoCoverPlaceholder,
                            DrawableIds.videoCoverPlaceholder,
                        )
                    }
                }
            }

            bindClicks(item, onItemClick, onProfileClick, onDeleteClick)
        }

        /**
         * The listeners are set on every bind and capture the current item, so a recycled view
         * never reports the post it showed before. A null callback makes that click do nothing.
         */
        fun bindClicks(
            item: MomentFeedItem,
            onItemClick: ((MomentFeedItem) -> Unit)?,
            onProfileClick: ((MomentFeedItem) -> Unit)?,
            onDeleteClick: ((MomentFeedItem) -> Unit)?
        ) {
            binding.root.setOnClickListener { onItemClick?.invoke(item) }
            binding.avatarView.setOnClickListener { onProfileClick?.invoke(item) }
            binding.tagText.setOnClickListener { onProfileClick?.invoke(item) }
            binding.bodyLayout.setOnClickListener { onDeleteClick?.invoke(item) }
        }

        /**
         * The like count goes into commentCountText. The icon and the text colour both switch on
         * isLiked, so the two always agree.
         */
        fun bindEngagement(item: MomentFeedItem) {
            val context = binding.root.context
            binding.commentCountText.text = item.likeCount.formatInt()
            binding.secondImage.setImageResource(
                if (item.isLiked) DrawableIds.likedIcon else DrawableIds.unlikedIcon,
            )
            binding.commentCountText.setTextColor(
                ContextCompat.getColor(
                    context,
                    if (item.isLiked) ColorIds.likedText else ColorIds.unlikedText,
                ),
            )
        }

        /**
         * The grid is cleared without asking for a new layout, since the view is leaving the
         * screen.
         */
        fun recycle() {
            binding.imageGridView.clearImages(requestLayout = false)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SocialPostViewHolder {
        val binding = ItemSocialPostBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        // The image-row margins are applied once when the view is inflated, not on every bind.
        binding.applyImageRowMargins()
        return SocialPostViewHolder(binding)
    }

    override fun onBindViewHolder(holder: SocialPostViewHolder, position: Int) {
        holder.bind(getItem(position), onItemClick, onProfileClick, onImageClick, onDeleteClick, showAuditStatus)
    }

    // The holder's images are released before the base class finishes recycling the view.
    override fun onViewRecycled(holder: SocialPostViewHolder) {
        holder.recycle()
        super.onViewRecycled(holder)
    }
}
