/*
 * Renders friend moment posts in a RecyclerView: author header, text, location, an image grid or
 * video cover, an animated action menu, and a block of liked users and replies. The diff callback
 * matches rows by key and, when only like or comment state moved, returns payload tags so just the
 * menu or the interaction block is redrawn. A full bind runs bindBackground, bindImages,
 * bindActions and bindInteractions in that order, while a partial bind runs bindBackground plus
 * the tagged subset. Click callbacks given to the constructor are handed down into every bind
 * call.
 */
package com.dx.show.app.adapter

import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.logging.load as loadImage
import app.model.SocialImageItem
import app.moments.model.FriendMomentItem
import app.moments.model.FriendMomentReplyItem
import app.moments.model.setImageGridSpans
import app.moments.model.ReplySpacingDecoration
import app.resources.ColorIds
import app.resources.DimenIds
import app.resources.DrawableIds
import app.resources.ResourceIds
import com.dx.show.app.core.adapter.BaseDiffListAdapter
import com.dx.show.app.core.util.setFormattedText
import com.dx.show.app.model.SocialMediaContent
import com.dx.show.app.model.SocialPostItem
import com.dx.show.databinding.ItemFriendMomentsPostBinding

/**
 * The seven callbacks are held once here and passed into each holder on every bind, so holders
 * keep no callbacks of their own beyond the listeners they set.
 */
class FriendMomentsAdapter(
    private val onImageClick: (Int, List<SocialImageItem>) -> Unit,
    private val onMoreClick: (FriendMomentItem) -> Unit,
    private val onLikeClick: (FriendMomentItem) -> Unit,
    private val onCommentClick: (FriendMomentItem) -> Unit,
    private val onLoadMoreCommentsClick: (FriendMomentItem) -> Unit,
    private val onReplyClick: (FriendMomentItem, FriendMomentReplyItem) -> Unit,
    private val onUserClick: (String) -> Unit
) : BaseDiffListAdapter<FriendMomentItem, FriendMomentsAdapter.FriendMomentViewHolder>(object : DiffUtil.ItemCallback<FriendMomentItem>() {
    override fun areItemsTheSame(oldItem: FriendMomentItem, newItem: FriendMomentItem): Boolean = oldItem.key == newItem.key
    override fun areContentsTheSame(oldItem: FriendMomentItem, newItem: FriendMomentItem): Boolean = oldItem == newItem
    /**
     * Copying the old post with the new like count, comment count and liked flag, then comparing
     * it to the new post, tests whether those three fields are the only post changes. Example: old
     * likeCount 3, isLiked false and new likeCount 4, isLiked true with identical text and media
     * gives true, so payloads are computed.
     */
    override fun getChangePayload(oldItem: FriendMomentItem, newItem: FriendMomentItem): Any? {
        // Partial updates only when nothing but the like/comment state of the post changed
        val stableContent = oldItem.post.copy(
            likeCount = newItem.post.likeCount,
            commentCount = newItem.post.commentCount,
            isLiked = newItem.post.isLiked
        ) == newItem.post
        // Any other post change, such as edited text or media, returns null, so the row gets a
        // full bind.
        if (!stableContent) {
            return null
        }
        val payloads = ArrayList<String>()
        // Toggling the menu or flipping the liked flag sets this tag, which leads to bindActions
        // with animation.
        if (oldItem.showActionMenu != newItem.showActionMenu || oldItem.post.isLiked != newItem.post.isLiked) {
            payloads.add("payload_menu")
        }
        // Any change in the liked users, replies, load-more flag, comment cursor or comment count
        // sets this tag, which leads to a redraw of the likes and replies block.
        if (oldItem.likedUsers != newItem.likedUsers ||
            oldItem.replies != newItem.replies ||
            oldItem.showLoadMoreComments != newItem.showLoadMoreComments ||
            oldItem.moreCommentCursorTime != newItem.moreCommentCursorTime ||
            oldItem.moreCommentCursorId != newItem.moreCommentCursorId ||
            oldItem.post.commentCount != newItem.post.commentCount
        ) {
            payloads.add("payload_interaction")
        }
        // If neither tag was added, for example when only a field outside both checks differs,
        // null is returned and the row is fully rebound.
        return payloads.takeIf(List<String>::isNotEmpty)
    }
}) {
    companion object {}

    override fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int): FriendMomentViewHolder {
        val binding = ItemFriendMomentsPostBinding.inflate(android.view.LayoutInflater.from(parent.context), parent, false)
        return FriendMomentViewHolder(binding)
    }

    override fun onBindViewHolder(holder: FriendMomentViewHolder, position: Int) {
        holder.bind(
            item = getItem(position),
            isFirstItem = position == 0,
            onImageClick = onImageClick,
            onMoreClick = onMoreClick,
            onLikeClick = onLikeClick,
            onCommentClick = onCommentClick,
            onLoadMoreCommentsClick = onLoadMoreCommentsClick,
            onReplyClick = onReplyClick,
            onUserClick = onUserClick
        )
    }

    // Payload-driven bind that redraws only the parts named by the tags from getChangePayload.
    override fun onBindViewHolder(holder: FriendMomentViewHolder, position: Int, payloads: MutableList<Any>) {
        // Each payload from getChangePayload is a List<String>, so flattening turns
        // [[payload_menu, payload_interaction]] into [payload_menu, payload_interaction]; payloads
        // that are not lists are turned into their string form.
        val changes = payloads.flatMap { it as? List<*> ?: listOf(it.toString()) }
        // No payloads means a full rebind was requested, so the superclass implementation handles
        // it.
        if (changes.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
            return
        }
        val item = getItem(position)
        // The background is redrawn on every partial update because inserts or removals above can
        // move this row into or out of position 0.
        holder.bindBackground(position == 0)
        if (changes.contains("payload_menu")) {
            // animate is true here so a menu toggle plays its transition instead of jumping.
            holder.bindActions(item, true, onMoreClick, onLikeClick, onCommentClick)
        }
        if (changes.contains("payload_interaction")) {
            holder.bindInteractions(item, onLoadMoreCommentsClick, onReplyClick, onUserClick, onImageClick)
        }
    }

    class FriendMomentViewHolder(private val binding: ItemFriendMomentsPostBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(
            item: FriendMomentItem,
            isFirstItem: Boolean,
            onImageClick: (Int, List<SocialImageItem>) -> Unit,
            onMoreClick: (FriendMomentItem) -> Unit,
            onLikeClick: (FriendMomentItem) -> Unit,
            onCommentClick: (FriendMomentItem) -> Unit,
            onLoadMoreCommentsClick: (FriendMomentItem) -> Unit,
            onReplyClick: (FriendMomentItem, FriendMomentReplyItem) -> Unit,
            onUserClick: (String) -> Unit
        ) {
            val post = item.post
            // The first-row look depends only on position, not on item content.
            bindBackground(isFirstItem)
            binding.avatarView.setAvatar(post.avatarUrl, DrawableIds.avatarPlaceholder)
            binding.textSixth.text = post.nickname
            // A preformatted display time wins, and the raw publish time is shown when it is null.
            binding.textSeventh.text = post.displayPublishTime ?: post.publishTime
            // Content and location are trimmed first, so text made only of whitespace hides its
            // view.
            val content = post.content.trim()
            binding.tvContent.setFormattedText(content)
            binding.tvContent.isVisible = content.isNotBlank()
            val location = post.location.trim()
            binding.linearEighth.isVisible = location.isNotBlank()
            binding.textFourth.text = location

            bindImages(post, onImageClick)
            bindActions(item, false, onMoreClick, onLikeClick, onCommentClick)
            bindInteractions(item, onLoadMoreCommentsClick, onReplyClick, onUserClick, onImageClick)

            // Both the avatar and the nickname open the post creator.
            binding.avatarView.setOnClickListener { onUserClick(post.creatorId) }
            binding.textSixth.setOnClickListener { onUserClick(post.creatorId) }
        }

        /**
         * The first row gets a drawable background and is clipped to its outline, while other rows
         * get a flat colour with clipping off.
         */
        fun bindBackground(isFirstItem: Boolean) {
            if (isFirstItem) {
                binding.root.setBackgroundResource(DrawableIds.friendMomentFirstItemBackground)
            } else {
                binding.root.setBackgroundColor(
                    ContextCompat.getColor(binding.root.context, ColorIds.friendMomentItemBackground)
                )
            }
            binding.root.clipToOutline = isFirstItem
            // The outline is recomputed after the background swap so clipping follows the new
            // background.
            binding.root.invalidateOutline()
        }

        fun bindImages(post: SocialPostItem, onImageClick: (Int, List<SocialImageItem>) -> Unit) {
            // Each branch hides the other media view and clears its listener, because a recycled
            // holder may still carry state from the other media type.
            when (val mediaContent = post.mediaContent) {
                is SocialMediaContent.ImageGrid -> {
                    val imageItems = SocialPostAdapter.buildImageItems(
                        imageResIds = mediaContent.imageResList,
                        imageUrls = mediaContent.imageUrlList
                    )
                    binding.frameSecond.isVisible = false
                    binding.frameSecond.setOnClickListener(null)
                    binding.rvImages.isVisible = imageItems.isNotEmpty()
                    // With no images, the grid's adapter is removed and the method returns early.
                    if (imageItems.isEmpty()) {
                        binding.rvImages.adapter = null
                        return
                    }
                    // Columns are chosen from the image count.
                    binding.rvImages.setImageGridSpans(imageItems.size)
                    // Decorations add up on reused RecyclerViews, so the spacing decoration is
                    // added only once.
                    if (binding.rvImages.itemDecorationCount == 0) {
                        binding.rvImages.addItemDecoration(ReplySpacingDecoration())
                    }
                    // A new image adapter is built on each bind, and the same list serves as both
                    // the displayed items and the source list passed to clicks.
                    binding.rvImages.adapter = SocialImageAdapter(
                        items = imageItems,
                        sourceImageList = imageItems,
                        onItemClick = onImageClick
                    )
                }

                is SocialMediaContent.VideoCover -> {
                    val videoCover = SocialPostAdapter.buildVideoCoverItem(mediaContent)
                    binding.rvImages.isVisible = false
                    binding.rvImages.adapter = null
                    binding.frameSecond.isVisible = videoCover != null
                    if (videoCover == null) {
                        binding.frameSecond.setOnClickListener(null)
                        return
                    }
                    // The cover URL is used when not blank, then the resource id when not zero;
                    // otherwise null is passed along with the placeholders.
                    binding.ivVideoCover.loadImage(
                        videoCover.imageUrl.takeIf { it.isNotBlank() } ?: videoCover.imageRes.takeIf { it != 0 },
                        DrawableIds.videoCoverPlaceholder,
                        DrawableIds.videoCoverPlaceholder
                    )
                    binding.frameSecond.setOnClickListener {
                        // A video cover opens as index 0 of a single-item list.
                        onImageClick(0, listOf(videoCover))
                    }
                }
            }
        }

        fun bindActions(
            item: FriendMomentItem,
            animate: Boolean,
            onMoreClick: (FriendMomentItem) -> Unit,
            onLikeClick: (FriendMomentItem) -> Unit,
            onCommentClick: (FriendMomentItem) -> Unit
        ) {
            // The target MotionLayout state follows showActionMenu.
            val menuState = if (item.showActionMenu) {
                ResourceIds.actionMenuShownState
            } else {
                ResourceIds.actionMenuHiddenState
            }
            binding.imageFirst.setImageResource(DrawableIds.momentMoreIcon)
            // The like and comment buttons and the menu container are enabled only while the menu
            // is shown.
            binding.linearFirst.isEnabled = item.showActionMenu
            binding.linearFifth.isEnabled = item.showActionMenu
            binding.linearSecond.isEnabled = item.showActionMenu
            binding.frameFirst.setOnClickListener { onMoreClick(item) }
            binding.linearFifth.setOnClickListener { onLikeClick(item) }
            binding.linearSecond.setOnClickListener { onCommentClick(item) }
            // The transition runs only when asked and attached to a window; otherwise the layout
            // snaps straight to the target state.
            if (animate && binding.motionLayout.isAttachedToWindow) {
                binding.motionLayout.transitionToState(menuState)
            } else {
                // Progress is set to 1 or 0 before jumpToState so a detached or freshly bound row
                // rests at the correct end of the transition.
                binding.motionLayout.progress = if (item.showActionMenu) 1F else 0F
                binding.motionLayout.jumpToState(menuState)
            }
        }

        fun bindInteractions(
            item: FriendMomentItem,
            onLoadMoreCommentsClick: (FriendMomentItem) -> Unit,
            onReplyClick: (FriendMomentItem, FriendMomentReplyItem) -> Unit,
            onUserClick: (String) -> Unit,
            onImageClick: (Int, List<SocialImageItem>) -> Unit
        ) {
            val likedUsers = item.likedUsers
            val replies = item.replies
            val showLoadMore = item.showLoadMoreComments
            // Example: two liked users A and B, no replies, showLoadMore true shows the block, the
            // likes row reading A、B, the footer, the comments section and the load-more link with
            // a top margin of 0, while the reply list stays hidden.
            binding.linearFourth.isVisible = !likedUsers.isEmpty() || !replies.isEmpty() || showLoadMore
            binding.linearSixth.isVisible = likedUsers.isNotEmpty()
            binding.textSecond.text = likedUsers.joinToString("、")
            // The footer appears only when likes and a comment section are both visible.
            binding.footerView.isVisible = likedUsers.isNotEmpty() && (replies.isNotEmpty() || showLoadMore)
            binding.linearThird.isVisible = replies.isNotEmpty() || showLoadMore
            binding.recyclerView.isVisible = replies.isNotEmpty()
            binding.tvLoadMoreComments.isVisible = showLoadMore
            (binding.tvLoadMoreComments.layoutParams as ViewGroup.MarginLayoutParams).apply {
                // The load-more link is spaced below the reply list only when replies are present.
                topMargin = if (replies.isNotEmpty()) {
                    binding.root.resources.getDimensionPixelSize(DimenIds.loadMoreCommentsTopMargin)
                } else {
                    0
                }
                // The params are set back so the margin change takes effect.
                binding.tvLoadMoreComments.layoutParams = this
            }
            binding.tvLoadMoreComments.setOnClickListener { onLoadMoreCommentsClick(item) }
            // With no replies the method returns before the reply adapter is touched, so a
            // previous adapter stays attached but hidden.
            if (replies.isEmpty()) {
                return
            }
            if (binding.recyclerView.layoutManager == null) {
                binding.recyclerView.layoutManager = LinearLayoutManager(binding.root.context)
            }
            // The existing reply adapter is reused across binds. Its callbacks are captured when
            // it is first built, and later binds only pass the new moment.
            val replyAdapter = binding.recyclerView.adapter as? FriendMomentReplyAdapter ?: FriendMomentReplyAdapter(
                onReplyClick = onReplyClick,
                onSenderClick = { onUserClick(it.senderUserId) },
                onTargetClick = { onUserClick(it.targetUserId.orEmpty()) },
                onImageClick = onImageClick
            ).also { adapter ->
                binding.recyclerView.itemAnimator = null
                binding.recyclerView.adapter = adapter
            }
            replyAdapter.bindMoment(item)
        }
    }
}
