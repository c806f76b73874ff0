/*
 * Shows a list of comments, each with a like control, an optional delete control and a nested list
 * of replies that can be expanded, loaded page by page and refreshed without rebuilding the whole
 * row. The adapter turns each comment into a full bind, or into a partial rebind when the diff
 * callback reports that only like or reply fields changed. The view holder keeps the header, like
 * state, reply list, padding and expand animation in step, and posts layout requests so the nested
 * list's new height reaches the outer list. All actions go out through nullable callbacks passed
 * to the constructor; a null callback leaves its control inert, and for delete the control is also
 * hidden.
 */
package com.dx.show.app.adapter

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dx.show.app.core.adapter.BaseDiffListAdapter
import com.dx.show.app.core.util.formatInt
import com.dx.show.app.core.util.setFormattedText
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.databinding.ItemSocialDetailCommentBinding
import app.model.SocialDetailCommentItem
import app.model.SocialDetailReplyItem
import app.resources.ColorIds
import app.resources.DimenIds
import app.resources.StringIds

/**
 * Each callback is optional; for example, if onCommentDeleteClick is null the delete control is
 * never shown, and if showLikeAction is false the like icon and count are hidden even though their
 * listeners are still set.
 */
class SocialDetailCommentAdapter(
    items: List<SocialDetailCommentItem>,
    private val onProfileClick: ((String, String) -> Unit)? = null,
    private val onReplyClick: ((SocialDetailCommentItem, Int, View) -> Unit)? = null,
    private val onReplyToggleClick: ((SocialDetailCommentItem, Int) -> Unit)? = null,
    private val onReplyLoadMoreClick: ((SocialDetailCommentItem, Int) -> Unit)? = null,
    private val onReplyItemClick: ((SocialDetailReplyItem, Int, View) -> Unit)? = null,
    private val onCommentDeleteClick: ((SocialDetailCommentItem) -> Unit)? = null,
    private val onReplyDeleteClick: ((SocialDetailReplyItem) -> Unit)? = null,
    private val onCommentLikeClick: ((SocialDetailCommentItem) -> Unit)? = null,
    private val onReplyLikeClick: ((SocialDetailReplyItem) -> Unit)? = null,
    private val showLikeAction: Boolean = false
) : BaseDiffListAdapter<SocialDetailCommentItem, SocialDetailCommentAdapter.SocialDetailCommentViewHolder>(COMMENT_DIFF_CALLBACK) {

    init {
        // The starting list is handed to the diffing base class at construction, so callers need
        // no separate submit before the first layout.
        submitItems(items)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SocialDetailCommentViewHolder {
        // Inflated with attachToRoot set to false because RecyclerView attaches the row itself.
        val binding = ItemSocialDetailCommentBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return SocialDetailCommentViewHolder(binding)
    }

    /**
     * Full bind: used on first display and whenever the diff callback returns no payload.
     */
    override fun onBindViewHolder(holder: SocialDetailCommentViewHolder, position: Int) {
        holder.bind(
            item = getItem(position),
            position = position,
            onProfileClick = onProfileClick,
            onReplyClick = onReplyClick,
            onReplyToggleClick = onReplyToggleClick,
            onReplyLoadMoreClick = onReplyLoadMoreClick,
            onReplyItemClick = onReplyItemClick,
            onCommentDeleteClick = onCommentDeleteClick,
            onReplyDeleteClick = onReplyDeleteClick,
            onCommentLikeClick = onCommentLikeClick,
            onReplyLikeClick = onReplyLikeClick,
            showLikeAction = showLikeAction
        )
    }

    /**
     * Several payloads may queue up for one row before it is rebound, so they are OR-merged. For
     * example, [like only, replies only] becomes (likeChanged = true, repliesChanged = true), and
     * an empty list becomes (false, false).
     */
    override fun onBindViewHolder(holder: SocialDetailCommentViewHolder, position: Int, payloads: MutableList<Any>) {
        val commentPayload = payloads.filterIsInstance<CommentChangePayload>().fold(CommentChangePayload()) { acc, next ->
            CommentChangePayload(
                likeChanged = acc.likeChanged || next.likeChanged,
                repliesChanged = acc.repliesChanged || next.repliesChanged
            )
        }

        // No usable flags, for example a full-change notification with no payloads, so the
        // superclass's three-argument bind runs; on a plain RecyclerView adapter that leads to a
        // full bind.
        if (!commentPayload.likeChanged && !commentPayload.repliesChanged) {
            super.onBindViewHolder(holder, position, payloads)
            return
        }

        holder.bindChanges(
            item = getItem(position),
            position = position,
            payload = commentPayload,
            onProfileClick = onProfileClick,
            onReplyClick = onReplyClick,
            onReplyToggleClick = onReplyToggleClick,
            onReplyLoadMoreClick = onReplyLoadMoreClick,
            onReplyItemClick = onReplyItemClick,
            onReplyDeleteClick = onReplyDeleteClick,
            onCommentLikeClick = onCommentLikeClick,
            onReplyLikeClick = onReplyLikeClick,
            showLikeAction = showLikeAction
        )
    }

    /**
     * Holds one comment row and the nested reply list inside it, and keeps its own copy of the
     * expanded state for local toggling.
     */
    class SocialDetailCommentViewHolder(
        private val binding: ItemSocialDetailCommentBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Set from the item on every reply bind and flipped by toggleReplies. A local toggle
         * therefore lasts only until the next bind reads isRepliesExpanded from the item again.
         */
        private var repliesExpanded = false

        /**
         * Rebinds every part of the row and replaces every listener, so a recycled holder keeps
         * nothing from the comment it showed before.
         */
        fun bind(
            item: SocialDetailCommentItem,
            position: Int,
            onProfileClick: ((String, String) -> Unit)?,
            onReplyClick: ((SocialDetailCommentItem, Int, View) -> Unit)?,
            onReplyToggleClick: ((SocialDetailCommentItem, Int) -> Unit)?,
            onReplyLoadMoreClick: ((SocialDetailCommentItem, Int) -> Unit)?,
            onReplyItemClick: ((SocialDetailReplyItem, Int, View) -> Unit)?,
            onCommentDeleteClick: ((SocialDetailCommentItem) -> Unit)?,
            onReplyDeleteClick: ((SocialDetailReplyItem) -> Unit)?,
            onCommentLikeClick: ((SocialDetailCommentItem) -> Unit)?,
            onReplyLikeClick: ((SocialDetailReplyItem) -> Unit)?,
            showLikeAction: Boolean
        ) {
            binding.avatar.setAvatar(item.avatarUrl, item.avatarRes)
            // The nickname goes into likeCountText, and the time goes into replyCountText, with
            // displayPublishTime preferred over the raw publishTime when it is not null.
            binding.likeCountText.text = item.nickname
            binding.contentText.setFormattedText(item.content)
            binding.replyCountText.text = item.displayPublishTime ?: item.publishTime
            bindLikeState(item = item, showLikeAction = showLikeAction)

            // The avatar and the nickname view both open the author's profile, passing the
            // nickname and creatorId.
            binding.avatar.setOnClickListener {
                onProfileClick?.invoke(item.nickname, item.creatorId)
            }
            binding.likeCountText.setOnClickListener {
                onProfileClick?.invoke(item.nickname, item.creatorId)
            }
            // avatarBadge and nameText together make up the like control; bindLikeState sets their
            // visibility and colour.
            binding.avatarBadge.setOnClickListener {
                onCommentLikeClick?.invoke(item)
            }
            binding.nameText.setOnClickListener {
                onCommentLikeClick?.invoke(item)
            }
            // The delete control is shown only when a delete callback exists and the comment's
            // creator is the signed-in user.
            binding.timeText.isVisible = onCommentDeleteClick != null && AuthSessionManager.isCurrentUser(item.creatorId)
            binding.timeText.setOnClickListener {
                onCommentDeleteClick?.invoke(item)
            }
            // Tapping the row or moreText both start a reply to this comment, with the row passed
            // in as the anchor view.
            binding.root.setOnClickListener {
                onReplyClick?.invoke(item, position, binding.root)
            }
            binding.moreText.setOnClickListener {
                onReplyClick?.invoke(item, position, binding.root)
            }

            // No animation on a full bind, because the row may be new or recycled and should
            // simply appear in its final state.
            bindReplies(
                item = item,
                position = position,
                animateMotion = false,
                onProfileClick = onProfileClick,
                onReplyToggleClick = onReplyToggleClick,
                onReplyLoadMoreClick = onReplyLoadMoreClick,
                onReplyItemClick = onReplyItemClick,
                onReplyDeleteClick = onReplyDeleteClick,
                onReplyLikeClick = onReplyLikeClick
            )
        }

        /**
         * Both like views get the same colour: the active one when item.isLiked is true, and the
         * inactive one otherwise.
         */
        private fun bindLikeState(
            item: SocialDetailCommentItem,
            showLikeAction: Boolean
        ) {
            binding.avatarBadge.isVisible = showLikeAction
            binding.nameText.isVisible = showLikeAction
            val context = binding.root.context
            binding.nameText.text = item.likeCount.formatInt()
            val likeColor = context.getColor(
                if (item.isLiked) ColorIds.likeActive else ColorIds.likeInactive
            )
            binding.avatarBadge.imageTintList = ColorStateList.valueOf(likeColor)
            binding.nameText.setTextColor(likeColor)
        }

        /**
         * Partial rebind driven by the merged payload. The header and delete control are left as
         * they are, because the diff callback gives no payload when any header field changes. The
         * listeners that capture item and position are set again so that they act on the new item.
         */
        fun bindChanges(
            item: SocialDetailCommentItem,
            position: Int,
            payload: CommentChangePayload,
            onProfileClick: ((String, String) -> Unit)?,
            onReplyClick: ((SocialDetailCommentItem, Int, View) -> Unit)?,
            onReplyToggleClick: ((SocialDetailCommentItem, Int) -> Unit)?,
            onReplyLoadMoreClick: ((SocialDetailCommentItem, Int) -> Unit)?,
            onReplyItemClick: ((SocialDetailReplyItem, Int, View) -> Unit)?,
            onReplyDeleteClick: ((SocialDetailReplyItem) -> Unit)?,
            onCommentLikeClick: ((SocialDetailCommentItem) -> Unit)?,
            onReplyLikeClick: ((SocialDetailReplyItem) -> Unit)?,
            showLikeAction: Boolean
        ) {
            binding.root.setOnClickListener {
                onReplyClick?.invoke(item, position, binding.root)
            }
            // Like-only update: the colour and count are refreshed, and new listeners are set so a
            // tap sends the latest isLiked and likeCount.
            if (payload.likeChanged) {
                bindLikeState(item = item, showLikeAction = showLikeAction)
                binding.avatarBadge.setOnClickListener {
                    onCommentLikeClick?.invoke(item)
                }
                binding.nameText.setOnClickListener {
                    onCommentLikeClick?.invoke(item)
                }
            }

            if (payload.repliesChanged) {
                binding.moreText.setOnClickListener {
                    onReplyClick?.invoke(item, position, binding.root)
                }
                bindReplies(
                    item = item,
                    position = position,
                    animateMotion = true,
                    onProfileClick = onProfileClick,
                    onReplyToggleClick = onReplyToggleClick,
                    onReplyLoadMoreClick = onReplyLoadMoreClick,
                    onReplyItemClick = onReplyItemClick,
                    onReplyDeleteClick = onReplyDeleteClick,
                    onReplyLikeClick = onReplyLikeClick
                )
            }
        }

        /**
         * Works out the reply section's state from the item, updates the nested list and its
         * footer, and requests a layout only when something changed size.
         */
        private fun bindReplies(
            item: SocialDetailCommentItem,
            position: Int,
            animateMotion: Boolean,
            onProfileClick: ((String, String) -> Unit)?,
            onReplyToggleClick: ((SocialDetailCommentItem, Int) -> Unit)?,
            onReplyLoadMoreClick: ((SocialDetailCommentItem, Int) -> Unit)?,
            onReplyItemClick: ((SocialDetailReplyItem, Int, View) -> Unit)?,
            onReplyDeleteClick: ((SocialDetailReplyItem) -> Unit)?,
            onReplyLikeClick: ((SocialDetailReplyItem) -> Unit)?
        ) {
            val context = binding.root.context
            // replyCount is the server total and can be above zero while replies is still empty
            // because no page has been loaded yet.
            val replyPreviewTotalCount = item.replyCount
            val hasReplyPreviewTotal = replyPreviewTotalCount > 0
            val hasNoReplies = item.replies.isEmpty()

            binding.reportText.isVisible = hasReplyPreviewTotal
            binding.reportText.text = context.getString(StringIds.replyCount, replyPreviewTotalCount)
            binding.replyIcon.isVisible = hasReplyPreviewTotal
            // For example, replyCount = 3, replies empty, isRepliesExpanded = true and
            // isReplyLoading = true gives isExpanded = true, isLoadingWhileExpanded = true,
            // shouldRenderReplies = true and shouldShowExpandedBody = true: the expanded body
            // shows only the loading row.
            val isExpanded = item.isRepliesExpanded && hasReplyPreviewTotal
            val isLoadingWhileExpanded = isExpanded && item.isReplyLoading
            val shouldRenderReplies = !hasNoReplies || isLoadingWhileExpanded
            val shouldShowExpandedBody = isExpanded && shouldRenderReplies
            repliesExpanded = isExpanded
            binding.repliesList.isVisible = shouldRenderReplies
            // The bottom padding is dropped while the expanded body is shown, so the spacing that
            // separates items comes after the replies and not between the comment and its replies.
            applyItemPadding(position, shouldShowExpandedBody)

            // submitReplies returns a Boolean that is used as a flag that the nested list changed.
            // When replies are not rendered, the adapter is cleared only if it still holds rows;
            // otherwise nothing changes and the result is false.
            val repliesListChanged = if (shouldRenderReplies) {
                binding.repliesList.run {
                    if (layoutManager == null) {
                        layoutManager = LinearLayoutManager(context)
                    }
                    // The nested list sits inside a row of the outer list, so its own scrolling
                    // and item animations are turned off and it simply lays out all its rows.
                    isNestedScrollingEnabled = false
                    itemAnimator = null
                    // The reply adapter is made once per holder and reused. Its click lambda reads
                    // the holder's current position at tap time.
                    val replyAdapter = (adapter as? SocialDetailReplyAdapter) ?: SocialDetailReplyAdapter(
                        items = emptyList(),
                        onProfileClick = onProfileClick,
                        onReplyClick = { replyItem, anchorView ->
                            onReplyItemClick?.invoke(replyItem, currentAdapterPosition(position), anchorView)
                        },
                        onDeleteClick = onReplyDeleteClick,
                        onLikeClick = onReplyLikeClick
                    ).also { adapter = it }
                    // Replies are only listed once a reply page has been loaded.
                    val previewReplies = if (item.hasLoadedReplyPage) item.replies else emptyList()
                    // The completion callback runs after the list has been updated, and the layout
                    // refresh then picks up the new height.
                    replyAdapter.submitReplies(previewReplies, isLoadingWhileExpanded) {
                        scheduleLayoutRefresh()
                    }
                }
            } else {
                (binding.repliesList.adapter as? SocialDetailReplyAdapter)
                    ?.takeIf { it.currentList.isNotEmpty() }
                    ?.submitReplies(emptyList())
                    ?: false
            }

            // When the caller handles toggling, the loading state is shown inline first for
            // immediate feedback, and then the caller is told so it can load and rebind. Without a
            // toggle callback, the row expands or collapses locally.
            binding.replyIcon.setOnClickListener {
                if (onReplyToggleClick != null) {
                    showInlineReplies(
                        item = item,
                        position = position,
                        onProfileClick = onProfileClick,
                        onReplyItemClick = onReplyItemClick,
                        onReplyDeleteClick = onReplyDeleteClick,
                        onReplyLikeClick = onReplyLikeClick
                    )
                    onReplyToggleClick.invoke(item, position)
                    return@setOnClickListener
                }
                toggleReplies(hasReplyPreviewTotal)
            }
            binding.reportText.setOnClickListener {
                if (onReplyToggleClick != null) {
                    showInlineReplies(
                        item = item,
                        position = position,
                        onProfileClick = onProfileClick,
                        onReplyItemClick = onReplyItemClick,
                        onReplyDeleteClick = onReplyDeleteClick,
                        onReplyLikeClick = onReplyLikeClick
                    )
                    onReplyToggleClick.invoke(item, position)
                    return@setOnClickListener
                }
                toggleReplies(hasReplyPreviewTotal)
            }
            // The footer's old visibility is saved so that a change to it alone can trigger a
            // layout refresh further down.
            val previousShareVisibility = binding.shareText.visibility
            // The load-more footer needs an expanded section, more pages and no load in progress.
            // For example, isExpanded = true, hasMoreReplies = true and isReplyLoading = false
            // shows it, while the same with isReplyLoading = true hides it.
            val shouldShowLoadMoreFooter = isExpanded && item.hasMoreReplies && !item.isReplyLoading
            binding.shareText.isVisible = shouldShowLoadMoreFooter
            binding.shareText.text = context.getString(
                if (item.isReplyLoading) StringIds.repliesLoading else StringIds.loadMoreReplies
            )
            binding.shareText.setOnClickListener {
                // Checked again at tap time against the item captured at bind, so a tap does
                // nothing unless that item had more pages and no load in progress.
                if (!item.isReplyLoading && item.hasMoreReplies) {
                    onReplyLoadMoreClick?.invoke(item, position)
                }
            }
            // The container stays visible if either the reply list or the footer needs room.
            animateReplyContainer(
                isExpanded = isExpanded,
                shouldShowContainer = shouldShowExpandedBody || shouldShowLoadMoreFooter,
                animate = animateMotion
            )

            // Only a change in the list's contents or in the footer's visibility alters the row's
            // height, so other rebinds skip the extra layout pass.
            if (repliesListChanged || previousShareVisibility != binding.shareText.visibility) {
                scheduleLayoutRefresh()
            }
        }

        /**
         * Local expand or collapse, used when no toggle callback exists. It only works with
         * replies that the nested adapter already holds. For example, a collapsed row with 2 reply
         * rows expands, gets bottom padding 0 and fades the container in; an expanded row
         * collapses and gets its bottom padding back.
         */
        private fun toggleReplies(hasReplyPreviewTotal: Boolean) {
            if (!hasReplyPreviewTotal) return
            val wasExpanded = repliesExpanded
            val shouldExpand = !wasExpanded
            repliesExpanded = shouldExpand
            // If the holder has no adapter position, for example while it is being removed, it is
            // treated as position 0, which only affects the extra top padding.
            val currentPosition = bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION } ?: 0
            val replyPreviewCount = binding.repliesList.adapter?.itemCount.orZero()
            val hasReplyPreviewItems = replyPreviewCount > 0
            applyItemPadding(
                itemPosition = currentPosition,
                hasVisibleBody = !wasExpanded && hasReplyPreviewItems
            )
            animateReplyContainer(
                isExpanded = shouldExpand,
                shouldShowContainer = !wasExpanded && hasReplyPreviewItems,
                animate = true
            )
        }

        /**
         * Shows the expanded container with only the loading row right away, before the caller
         * starts loading the first reply page.
         */
        private fun showInlineReplies(
            item: SocialDetailCommentItem,
            position: Int,
            onProfileClick: ((String, String) -> Unit)?,
            onReplyItemClick: ((SocialDetailReplyItem, Int, View) -> Unit)?,
            onReplyDeleteClick: ((SocialDetailReplyItem) -> Unit)?,
            onReplyLikeClick: ((SocialDetailReplyItem) -> Unit)?
        ) {
            // Runs only for the first fetch: nothing is shown if the section is already expanded,
            // a load is in progress, there are no replies or a page has already been loaded. In
            // those cases the caller's later rebind draws the state.
            if (item.isRepliesExpanded || item.isReplyLoading || item.replyCount <= 0 || item.hasLoadedReplyPage) {
                return
            }

            val context = binding.root.context
            binding.repliesList.isVisible = true
            binding.shareText.isVisible = false
            applyItemPadding(position, hasVisibleBody = true)

            binding.repliesList.apply {
                if (layoutManager == null) {
                    layoutManager = LinearLayoutManager(context)
                }
                isNestedScrollingEnabled = false
                itemAnimator = null
                val replyAdapter = adapter as? SocialDetailReplyAdapter ?: SocialDetailReplyAdapter(
                    items = item.replies,
                    onProfileClick = onProfileClick,
                    onReplyClick = { replyItem, anchorView ->
                        onReplyItemClick?.invoke(replyItem, currentAdapterPosition(position), anchorView)
                    },
                    onDeleteClick = onReplyDeleteClick,
                    onLikeClick = onReplyLikeClick
                ).also { adapter = it }
                // Empty list with the loading row while the first reply page is fetched.
                replyAdapter.submitReplies(emptyList(), true)
            }

            // The local flag is kept in step, so a later toggleReplies before the next bind
            // collapses the section.
            repliesExpanded = true
            animateReplyContainer(isExpanded = true, shouldShowContainer = true, animate = true)
            scheduleLayoutRefresh()
        }

        /**
         * Uses the live binding position when it is valid, and otherwise the position captured at
         * bind.
         */
        private fun currentAdapterPosition(fallback: Int): Int =
            bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION } ?: fallback

        /**
         * Posted so the layout requests run after the current bind or list update has settled. The
         * requests go up from the nested list to the outer list, so a change in the row's height
         * is measured again.
         */
        private fun scheduleLayoutRefresh() {
            binding.root.post {
                binding.repliesList.requestLayout()
                binding.bodyLayout.requestLayout()
                binding.root.requestLayout()
                (binding.root.parent as? View)?.requestLayout()
            }
        }

        /**
         * Fades the reply container in only when it goes from hidden to shown, with animation on
         * and the view attached. Hiding is always instant. The reply icon sits at 0 degrees when
         * expanded and 180 degrees when collapsed.
         */
        private fun animateReplyContainer(
            isExpanded: Boolean,
            shouldShowContainer: Boolean,
            animate: Boolean
        ) {
            // Cancelling first stops an older fade from finishing after the visibility chosen
            // here.
            binding.bodyLayout.animate().cancel()

            if (shouldShowContainer) {
                val wasVisible = binding.bodyLayout.isVisible
                binding.bodyLayout.isVisible = true
                if (animate && !wasVisible && binding.bodyLayout.isAttachedToWindow) {
                    binding.bodyLayout.alpha = 0f
                    binding.bodyLayout.animate()
                        .alpha(1f)
                        .setDuration(220L)
                        .start()
                } else {
                    binding.bodyLayout.alpha = 1f
                }
            } else {
                binding.bodyLayout.alpha = 1f
                binding.bodyLayout.isVisible = false
            }

            if (animate && binding.replyIcon.isAttachedToWindow) {
                binding.replyIcon.animate()
                    .rotation(if (isExpanded) 0f else 180f)
                    .setDuration(220L)
                    .start()
            } else {
                // The icon snaps to its angle without animation, after any running rotation is
                // cancelled, so a recycled row does not keep an angle from its old item.
                binding.replyIcon.animate().cancel()
                binding.replyIcon.rotation = if (isExpanded) 0f else 180f
            }
        }

        /**
         * Only the first row gets top padding, and the bottom padding is removed while the reply
         * body shows. For example, with spacing S, position 0 with a body gives (S, 0), and
         * position 4 without a body gives (0, S).
         */
        private fun applyItemPadding(itemPosition: Int, hasVisibleBody: Boolean) {
            val itemPaddingBottom = binding.root.resources.getDimensionPixelSize(DimenIds.commentItemSpacing)
            val topSpace = if (itemPosition == 0) itemPaddingBottom else 0
            val bottomSpace = if (hasVisibleBody) 0 else itemPaddingBottom
            // Returns early when nothing changed, so the row does not request a layout it does not
            // need.
            if (binding.root.paddingTop == topSpace && binding.root.paddingBottom == bottomSpace) {
                return
            }
            binding.root.updatePadding(
                top = topSpace,
                bottom = bottomSpace
            )
        }
    }

    // Flags for a partial rebind of a comment row.
    data class CommentChangePayload(
        val likeChanged: Boolean = false,
        val repliesChanged: Boolean = false
    )

    /**
     * Holds the diff rules that choose between a full rebind and a partial rebind with a payload.
     */
    companion object {
        /**
         * Treats a missing adapter as having zero rows in toggleReplies.
         */
        private fun Int?.orZero(): Int = this ?: 0

        private val COMMENT_DIFF_CALLBACK = object : DiffUtil.ItemCallback<SocialDetailCommentItem>() {
            override fun areItemsTheSame(oldItem: SocialDetailCommentItem, newItem: SocialDetailCommentItem): Boolean {
                // Rows are matched by comment id, so an edited comment keeps its row.
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: SocialDetailCommentItem, newItem: SocialDetailCommentItem): Boolean {
                // Uses the item's equality, so any difference in its fields leads to
                // getChangePayload.
                return oldItem == newItem
            }

            override fun getChangePayload(oldItem: SocialDetailCommentItem, newItem: SocialDetailCommentItem): Any? {
                // A change to any header field, such as author, avatar, text or time, returns null
                // and forces a full bind, which also updates the delete control's visibility.
                if (oldItem.creatorId != newItem.creatorId ||
                    oldItem.avatarRes != newItem.avatarRes ||
                    oldItem.avatarUrl != newItem.avatarUrl ||
                    oldItem.nickname != newItem.nickname ||
                    oldItem.content != newItem.content ||
                    oldItem.publishTime != newItem.publishTime ||
                    oldItem.displayPublishTime != newItem.displayPublishTime
                ) {
                    return null
                }

                // For example, when likeCount goes from 3 to 4 and isLiked from false to true,
                // with no reply fields changed, the payload is (likeChanged = true, repliesChanged
                // = false).
                val likeChanged = oldItem.likeCount != newItem.likeCount || oldItem.isLiked != newItem.isLiked
                // Any change to paging or loading state counts as a reply change, including cursor
                // fields that bindReplies itself never reads.
                val repliesChanged = oldItem.replies != newItem.replies ||
                    oldItem.replyCount != newItem.replyCount ||
                    oldItem.isRepliesExpanded != newItem.isRepliesExpanded ||
                    oldItem.isReplyLoading != newItem.isReplyLoading ||
                    oldItem.hasLoadedReplyPage != newItem.hasLoadedReplyPage ||
                    oldItem.hasMoreReplies != newItem.hasMoreReplies ||
                    oldItem.replyNextCursorTime != newItem.replyNextCursorTime ||
                    oldItem.replyNextCursorId != newItem.replyNextCursorId

                // Null when neither flag is set. That happens only if the items differ in fields
                // that none of these checks cover, and it leads to a full bind.
                return CommentChangePayload(
                    likeChanged = likeChanged,
                    repliesChanged = repliesChanged
                ).takeIf { it.likeChanged || it.repliesChanged }
            }
        }
    }
}
