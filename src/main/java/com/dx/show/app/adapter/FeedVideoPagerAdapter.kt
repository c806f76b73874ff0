/*
 * Backs a vertical feed pager with three page types, chosen by isLive, then isShortDrama, then
 * plain video. Local edits are stored per item id in overrides. getResolvedItemAt lays them over
 * items, and every bind and click handler reads through it. updateById writes an override, rebinds
 * only the counters with PAYLOAD_STATE, and reports the change through onItemUpdated. Player,
 * surface and progress views are owned outside and moved into pages by position through the
 * RecyclerView passed in. Each such call does nothing, or returns false, while that page isn't
 * laid out.
 */
package com.dx.show.app.adapter

import android.annotation.SuppressLint
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dx.show.R
import com.dx.show.app.core.util.AmapReverseGeocoder
import com.dx.show.app.core.util.SeekPhase
import com.dx.show.app.core.util.formatInt
import com.dx.show.app.model.FeedVideoItem
import com.dx.show.databinding.ItemFeedLivePageBinding
import com.dx.show.databinding.ItemFeedVideoPageBinding
import com.dx.show.ui.widgets.PlaybackDisplayView

/**
 * Pages of the feed detail pager: one full-screen page per short video, drama episode or live
 * room. Local changes (like, favourite, follow, comment count) are kept as overrides over the
 * submitted items until the next submit or [clearOverrides], so a page shows the user's action at
 * once while the server call runs.
 */
class FeedVideoPagerAdapter(
    items: List<FeedVideoItem>,
    val onBackClick: () -> Unit,
    val onProfileClick: (FeedVideoItem) -> Unit,
    val onFollowClick: (FeedVideoItem, Boolean) -> Unit,
    val onCommentClick: (FeedVideoItem) -> Unit,
    val onLikeClick: (FeedVideoItem, Boolean) -> Unit,
    val onShareClick: (FeedVideoItem) -> Unit,
    val onDescriptionClick: (String) -> Unit,
    val onOwnerMenuClick: (FeedVideoItem, View) -> Unit,
    val onItemBound: (Int, FeedVideoItem) -> Unit,
    val onCollectClick: (FeedVideoItem, Boolean) -> Unit,
    val onPlayToggleClick: (FeedVideoItem) -> Unit,
    val onDramaDetailClick: (FeedVideoItem) -> Unit,
    val onItemUpdated: (Int, FeedVideoItem) -> Unit,
    val onSeek: (FeedVideoItem, Long, SeekPhase) -> Unit,
    val currentPositionMs: () -> Long,
    val onSpeedSelected: (FeedVideoItem, Float) -> Unit,
    private val showBack: Boolean,
    private val preloadEnabled: Boolean,
    private val fromProfile: Boolean,
    private val isVideoLocked: (FeedVideoItem) -> Boolean,
    /** Whether [onOwnerMenuClick] offers a menu for the item: More shows only then. */
    private val hasOwnerMenu: (FeedVideoItem) -> Boolean,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A copy, so later changes to the caller's list don't reach the pages without a submit.
     */
    private var items: List<FeedVideoItem> = items.toList()
    /**
     * Keyed by item id. The value is the whole item with local edits, and it wins over the entry
     * in items.
     */
    private val overrides = mutableMapOf<String, FeedVideoItem>()
    /**
     * These three fields are read by applyInsets on every bind and insets payload.
     */
    private var systemBarTop = 0
    private var systemBarBottom = 0
    private var dramaRecordTopMargin = 0
    private var attachedRecyclerView: RecyclerView? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        attachedRecyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        if (attachedRecyclerView === recyclerView) attachedRecyclerView = null
    }

    /** Runs [action] after the pending layout of the pager, or at once when none is attached. */
    private fun runAfterLayout(action: () -> Unit) {
        // With no pager attached, the action runs at once. Otherwise it is posted, because notify
        // calls only schedule the rebind, and the posted action runs after that layout pass.
        val view = attachedRecyclerView ?: return action()
        view.post { action() }
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = when {
        // Live is tested first, so an item flagged both live and drama becomes a live page.
        items[position].isLive -> VIEW_TYPE_LIVE
        items[position].isShortDrama -> VIEW_TYPE_DRAMA
        else -> VIEW_TYPE_VIDEO
    }

    /**
     * Throws when position is out of range. getItemAt returns null instead. Neither one applies
     * overrides.
     */
    fun getItem(position: Int): FeedVideoItem = items[position]

    fun getItemAt(position: Int): FeedVideoItem? = items.getOrNull(position)

    fun getItemOrNull(position: Int): FeedVideoItem? = getResolvedItemAt(position)

    /** The item at [position] with the local changes made on it. */
    fun getResolvedItemAt(position: Int): FeedVideoItem? =
        items.getOrNull(position)?.let { overrides[it.id] ?: it }

    @SuppressLint("NotifyDataSetChanged")
    fun submitItems(newItems: List<FeedVideoItem>) {
        items = newItems.toList()
        // Overrides survive a submit only for ids still present, so a like still being sent keeps
        // showing after a refresh. Overrides for removed ids are dropped.
        overrides.keys.retainAll(items.map(FeedVideoItem::id).toSet())
        notifyDataSetChanged()
    }

    /** Shows [newItems]; [onCommitted] runs once the pages have them. */
    fun refreshItems(newItems: List<FeedVideoItem>, updatedIds: Set<String>, onCommitted: () -> Unit) {
        // The ids the caller marks as updated lose their overrides first, so the new server values
        // show instead of the local ones.
        overrides.keys.removeAll(updatedIds)
        submitItems(newItems)
        runAfterLayout(onCommitted)
    }

    /** Replaces one page's item and calls [onReplaced] once the page shows it. */
    fun replaceItem(position: Int, item: FeedVideoItem, onReplaced: () -> Unit) {
        // An out-of-range position changes nothing, and onReplaced never runs.
        if (position !in items.indices) return
        // The list is copied with one slot swapped. Dropping the override makes the page show the
        // item exactly as given.
        items = items.toMutableList().also { it[position] = item }
        overrides.remove(item.id)
        notifyItemChanged(position)
        runAfterLayout(onReplaced)
    }

    fun clearOverrides(position: Int) {
        val id = items.getOrNull(position)?.id ?: return
        // A rebind happens only when an override really existed for that id.
        if (overrides.remove(id) != null) notifyItemChanged(position)
    }

    private fun updateById(id: String, transform: (FeedVideoItem) -> FeedVideoItem) {
        // Every position holding the id is updated, and each transform runs on the latest override
        // or, without one, on the submitted item. An unknown id changes nothing and calls nothing.
        items.forEachIndexed { index, item ->
            if (item.id == id) {
                val updated = transform(overrides[id] ?: item)
                overrides[id] = updated
                notifyItemChanged(index, PAYLOAD_STATE)
                onItemUpdated(index, updated)
            }
        }
    }

    /**
     * Asking for the current state returns the item unchanged, although it is still stored and
     * notified. The count moves by one and never goes below 0: liking with likedCount 9 gives 10,
     * and unliking at 0 stays 0.
     */
    fun setLikedById(id: String, liked: Boolean) = updateById(id) { item ->
        if (item.isLiked == liked) item
        else item.copy(isLiked = liked, likedCount = (item.likedCount + if (liked) 1 else -1).coerceAtLeast(0))
    }

    fun setCollectedById(id: String, collected: Boolean) = updateById(id) { item ->
        if (item.isCollected == collected) item
        else item.copy(isCollected = collected, collectedCount = (item.collectedCount + if (collected) 1 else -1).coerceAtLeast(0))
    }

    /** The user's like shows on the page at once; a failure rolls it back (setLikedById with the old state). */
    private fun like(item: FeedVideoItem, liked: Boolean) {
        // The override comes before the callback, so the page has already changed when onLikeClick
        // starts its request.
        setLikedById(item.id, liked)
        onLikeClick(item, liked)
    }

    private fun collect(item: FeedVideoItem, collected: Boolean) {
        setCollectedById(item.id, collected)
        onCollectClick(item, collected)
    }

    fun setFollowedById(id: String, followed: Boolean) = updateById(id) { it.copy(isFollowed = followed) }

    /** A follow change of one item's author shows on every page of that author. */
    fun updateFollowState(id: String, wasFollowed: Boolean, followed: Boolean) {
        // Nothing happens when the state is unchanged or the id isn't in items.
        if (wasFollowed == followed) return
        val creatorId = (items.firstOrNull { it.id == id } ?: return).creatorId
        // Every page whose creatorId matches gets the same follow state, through one updateById
        // per item.
        items.filter { it.creatorId == creatorId }.forEach { setFollowedById(it.id, followed) }
    }

    fun setCommentCountById(id: String, count: Int) = updateById(id) { it.copy(commentCount = count.coerceAtLeast(0)) }

    /** Applies the interaction fields of [item] that differ from [previous]. */
    fun notifyChangedFields(previous: FeedVideoItem, item: FeedVideoItem) {
        // After this equality check, all six interaction fields of item are copied over the
        // current resolved item. Its other fields stay as they were.
        if (previous == item) return
        updateById(item.id) {
            it.copy(
                isLiked = item.isLiked,
                likedCount = item.likedCount,
                isCollected = item.isCollected,
                collectedCount = item.collectedCount,
                isFollowed = item.isFollowed,
                commentCount = item.commentCount,
            )
        }
    }

    fun setSystemBarInsets(top: Int, bottom: Int) {
        systemBarTop = top
        systemBarBottom = bottom
        // Only video and drama pages handle this payload in place. Live pages fall back to a full
        // bind.
        notifyItemRangeChanged(0, itemCount, PAYLOAD_INSETS)
    }

    fun setDramaRecordTopMargin(margin: Int) {
        dramaRecordTopMargin = margin
        notifyItemRangeChanged(0, itemCount, PAYLOAD_INSETS)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            VIEW_TYPE_LIVE -> LiveFeedViewHolder(ItemFeedLivePageBinding.inflate(inflater, parent, false))
            // Drama pages use the video layout, with the drama holder's own listeners on top.
            VIEW_TYPE_DRAMA -> ShortDramaFeedViewHolder(ItemFeedVideoPageBinding.inflate(inflater, parent, false))
            else -> ShortVideoFeedViewHolder(ItemFeedVideoPageBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The item is null only for a position outside items.
        val item = getResolvedItemAt(position) ?: return
        // ShortDramaFeedViewHolder extends ShortVideoFeedViewHolder, so it matches the first
        // branch and its own bind override runs.
        when (holder) {
            is ShortVideoFeedViewHolder -> holder.bind(item)
            is LiveFeedViewHolder -> holder.bind(item)
        }
        // Runs after full binds only; payload binds skip it.
        onItemBound(position, item)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        val item = getResolvedItemAt(position)
        // An empty payload list, an out-of-range position or a live page falls back to a full
        // bind.
        if (payloads.isEmpty() || item == null || holder !is ShortVideoFeedViewHolder) {
            onBindViewHolder(holder, position)
            return
        }
        // The stored item is refreshed as well, since drama-record and resolve checks read
        // holder.item.
        holder.item = item
        if (PAYLOAD_STATE in payloads) holder.bindState(item)
        if (PAYLOAD_INSETS in payloads) holder.applyInsets()
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        // Live pages hold nothing that needs reset here.
        if (holder is ShortVideoFeedViewHolder) holder.recycle()
    }

    /**
     * Null when the page has no laid-out view or is a live page.
     */
    private fun videoHolderAt(recyclerView: RecyclerView, position: Int): ShortVideoFeedViewHolder? =
        recyclerView.findViewHolderForAdapterPosition(position) as? ShortVideoFeedViewHolder

    /**
     * Only attached children are included; pages that are cached off screen are skipped.
     */
    private fun visibleVideoHolders(recyclerView: RecyclerView): List<ShortVideoFeedViewHolder> =
        (0 until recyclerView.childCount).mapNotNull {
            recyclerView.getChildViewHolder(recyclerView.getChildAt(it)) as? ShortVideoFeedViewHolder
        }

    /**
     * Puts the player's display view into the page at [position]. Returns false while that page
     * has no view yet; [onBound] runs once the view is in place.
     */
    internal fun bindPlayerAt(
        recyclerView: RecyclerView,
        position: Int,
        displayView: PlaybackDisplayView,
        showFirstFrame: Boolean,
        showCover: Boolean,
        firstFrameRendered: Boolean,
        onBound: () -> Unit,
    ): Boolean {
        val holder = videoHolderAt(recyclerView, position) ?: return false
        holder.attachDisplayView(displayView)
        // The cover stays when showCover is set, or when neither a first frame is expected nor one
        // has been rendered. For example, showCover false with firstFrameRendered true hides it.
        holder.binding.ivCover.isVisible = showCover || !(showFirstFrame || firstFrameRendered)
        onBound()
        return true
    }

    internal fun detachDisplayView(displayView: PlaybackDisplayView) {
        (displayView.parent as? ViewGroup)?.removeView(displayView)
    }

    /** Puts a live preview surface into the page at [position]; false while it has no view. */
    fun attachSurface(recyclerView: RecyclerView, position: Int, surfaceView: View, clearVideoOnly: Boolean): Boolean {
        val holder = recyclerView.findViewHolderForAdapterPosition(position) as? LiveFeedViewHolder ?: return false
        (surfaceView.parent as? ViewGroup)?.removeView(surfaceView)
        // With clearVideoOnly true, views already in the frame are left in place and the surface
        // is added on top of them.
        if (!clearVideoOnly) holder.binding.contentFrame.removeAllViews()
        holder.binding.contentFrame.addView(surfaceView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        holder.binding.loadingBar.isVisible = false
        return true
    }

    /** The first frame is on screen, so the cover of that page goes away. */
    fun setFirstFrameRenderedAt(recyclerView: RecyclerView, position: Int, consume: Boolean) {
        // consume true hides the cover and false shows it again.
        videoHolderAt(recyclerView, position)?.binding?.ivCover?.isVisible = !consume
    }

    fun setLoadingAt(recyclerView: RecyclerView, position: Int, loading: Boolean) {
        videoHolderAt(recyclerView, position)?.binding?.loadingView?.isVisible = loading
    }

    fun setPausedAt(recyclerView: RecyclerView, position: Int, paused: Boolean) {
        videoHolderAt(recyclerView, position)?.binding?.tvPaused?.isVisible = paused
    }

    fun updateProgressAt(recyclerView: RecyclerView, position: Int, positionMs: Long, durationMs: Long) {
        videoHolderAt(recyclerView, position)?.showProgress(positionMs, durationMs)
    }

    /** Shows or hides the drama record number of every page on screen. */
    fun setDramaRecordVisibility(recyclerView: RecyclerView, visible: Boolean) {
        visibleVideoHolders(recyclerView).forEach { holder ->
            holder.binding.tvDramaRecord.isVisible = visible && holder.item?.dramaRecordNumber?.isNotBlank() == true
        }
    }

    fun showDramaRecordNumberAt(recyclerView: RecyclerView, position: Int) {
        val holder = videoHolderAt(recyclerView, position) ?: return
        holder.binding.tvDramaRecord.isVisible = holder.item?.dramaRecordNumber?.isNotBlank() == true
    }

    /** Moves the player's view into the page that shows [item] under [videoKey]. */
    internal fun setDramaRecordPlayer(
        recyclerView: RecyclerView,
        position: Int,
        playerView: PlaybackDisplayView,
        videoKey: String,
        item: FeedVideoItem,
    ) {
        val holder = videoHolderAt(recyclerView, position) ?: return
        // The holder may have been recycled for another item since the request, in which case the
        // player isn't moved.
        if (holder.item?.id != item.id) return
        holder.attachDisplayView(playerView)
        // Stays set until the next bind clears it.
        holder.boundVideoKey = videoKey
    }

    fun applyAlphaTo(recyclerView: RecyclerView, alpha: Float, animate: Boolean) {
        (0 until recyclerView.childCount).map(recyclerView::getChildAt).forEach { child ->
            if (animate) child.animate().alpha(alpha).setDuration(150L).start() else child.alpha = alpha
        }
    }

    fun pauseVisibleHolders(recyclerView: RecyclerView) {
        // A page in a long-press fast forward goes back to its chosen speed.
        visibleVideoHolders(recyclerView).forEach { it.endFastForward() }
    }

    /** Rebinds the state of every page on screen from the current items. */
    fun syncVisibleHolders(recyclerView: RecyclerView) {
        visibleVideoHolders(recyclerView).forEach { holder ->
            val position = holder.bindingAdapterPosition
            getResolvedItemAt(position)?.let(holder::bindState)
        }
    }

    open inner class ShortVideoFeedViewHolder(val binding: ItemFeedVideoPageBinding) : RecyclerView.ViewHolder(binding.root) {
        var item: FeedVideoItem? = null
        var boundVideoKey: String = ""
        private var pendingLocation = ""
        private var fastForward = false
        private var seeking = false
        /**
         * The listener gets this holder and calls back into it; the drama subclass replaces which
         * detector gets the touches.
         */
        private val gestures = GestureDetector(binding.root.context, ShortVideoGestureListener(this))

        init {
            // Lifting or cancelling the touch ends any fast forward before the gesture detector
            // sees the event.
            binding.videoContainer.setOnTouchListener { _, event ->
                if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) endFastForward()
                gestures.onTouchEvent(event)
            }
            binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Only the user's drags are reported; progress set by showProgress or bind
                    // doesn't call onSeek.
                    if (fromUser) resolveItemOf(item ?: return)?.let { onSeek(it, progress.toLong(), SeekPhase.MOVE) }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    // While seeking is true, showProgress ignores player updates, so the thumb
                    // doesn't jump back under the finger.
                    seeking = true
                    resolveItemOf(item ?: return)?.let { onSeek(it, seekBar.progress.toLong(), SeekPhase.START) }
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    seeking = false
                    resolveItemOf(item ?: return)?.let { onSeek(it, seekBar.progress.toLong(), SeekPhase.END) }
                }
            })
        }

        /**
         * Listeners capture the bound item. They resolve it again on each tap, so they act on the
         * current override and do nothing after the holder is reused.
         */
        open fun bind(item: FeedVideoItem) {
            this.item = item
            boundVideoKey = ""
            binding.ivBack.isVisible = showBack
            binding.ivBack.setOnClickListener { ShortVideoClickAction(this@FeedVideoPagerAdapter).invoke(it) }
            binding.ivAvatar.setOnClickListener { ShortVideoItemClick(this@FeedVideoPagerAdapter, this, item).invoke(it) }
            binding.tvNickname.setOnClickListener { ShortVideoAltClick(this@FeedVideoPagerAdapter, this, item).invoke(it) }
            binding.tvComment.setOnClickListener { ShortVideoSecondaryClick(this@FeedVideoPagerAdapter, this, item).invoke(it) }
            binding.tvShare.setOnClickListener { ShortVideoAdapterClick(this@FeedVideoPagerAdapter, item).invoke(it) }
            binding.ivMore.setOnClickListener { ShortVideoMoreMenuClick(this@FeedVideoPagerAdapter, this, item).invoke(it) }
            binding.tvPaused.setOnClickListener(ShortVideoItemClickListener(this@FeedVideoPagerAdapter, this, item))
            // Toggling from the resolved item matters. After a first like, the captured item still
            // has isLiked false, but the resolved one has true, so a second tap unlikes.
            binding.tvLike.setOnClickListener { resolveItemOf(item)?.let { like(it, !it.isLiked) } }
            binding.tvCollect.setOnClickListener { resolveItemOf(item)?.let { collect(it, !it.isCollected) } }
            binding.tvFollow.setOnClickListener { resolveItemOf(item)?.let { onFollowClick(it, !it.isFollowed) } }
            binding.tvEpisodes.setOnClickListener { resolveItemOf(item)?.let(onDramaDetailClick) }
            binding.tvSpeed.setOnClickListener {
                val current = resolveItemOf(item) ?: return@setOnClickListener
                // The speed cycles 1, 1.25, 1.5, 2, 0.75 and back to 1. A speed missing from
                // SPEEDS gives index -1, which maps to 1.
                val next = SPEEDS[(SPEEDS.indexOf(speed) + 1) % SPEEDS.size]
                speed = next
                showSpeed()
                onSpeedSelected(current, next)
            }
            binding.tvNickname.text = item.nickname
            binding.descriptionView.setContent(item.description.ifBlank { item.title }, onDescriptionClick)
            binding.tvDramaRecord.text = item.dramaRecordNumber
            // Hidden on every bind. setDramaRecordVisibility and showDramaRecordNumberAt show it
            // when needed.
            binding.tvDramaRecord.isVisible = false
            binding.tvEpisodes.isVisible = item.isShortDrama
            binding.tvEpisodes.text = binding.root.context.getString(R.string.feed_page_episodes, item.episodeNo)
            binding.ivMore.isVisible = hasOwnerMenu(item)
            binding.ivCover.isVisible = true
            binding.loadingView.isVisible = false
            binding.tvPaused.isVisible = false
            // Progress comes from the item until the player reports through showProgress.
            binding.seekBar.max = item.durationMs.coerceAtLeast(0)
            binding.seekBar.progress = item.progressMs.coerceAtLeast(0)
            showSpeed()
            // A blank URL falls back to coverRes; a blank avatar falls back to the placeholder.
            Glide.with(binding.ivCover).load(item.coverUrl.ifBlank { null } ?: item.coverRes).into(binding.ivCover)
            Glide.with(binding.ivAvatar).load(item.avatarUrl.ifBlank { null } ?: R.drawable.avatar_placeholder)
                .circleCrop().into(binding.ivAvatar)
            bindLocation(item)
            bindState(item)
            applyInsets()
        }

        /** The interaction counters and states. */
        fun bindState(item: FeedVideoItem) {
            val context = binding.root.context
            // A locked video disables like, comment, collect and share. Follow stays enabled.
            val locked = isVideoLocked(item)
            binding.tvLike.text = context.getString(
                if (item.isLiked) R.string.feed_page_liked_count else R.string.feed_page_like_count,
                item.likedCount.formatInt()
            )
            binding.tvComment.text = context.getString(R.string.feed_page_comment_count, item.commentCount.formatInt())
            binding.tvCollect.text = context.getString(
                if (item.isCollected) R.string.feed_page_collected_count else R.string.feed_page_collect_count,
                item.collectedCount.formatInt()
            )
            binding.tvShare.text = context.getString(R.string.feed_page_share_count, item.shareCount)
            binding.tvFollow.setText(if (item.isFollowed) R.string.feed_page_following else R.string.feed_page_follow)
            // Follow is hidden on drama pages and when the pager was opened from a profile.
            binding.tvFollow.isVisible = !item.isShortDrama && !fromProfile
            listOf(binding.tvLike, binding.tvComment, binding.tvCollect, binding.tvShare).forEach { it.isEnabled = !locked }
        }

        fun applyInsets() {
            binding.ivBack.updateLayoutParams<ViewGroup.MarginLayoutParams> { topMargin = systemBarTop }
            binding.tvDramaRecord.updateLayoutParams<ViewGroup.MarginLayoutParams> { topMargin = dramaRecordTopMargin }
            binding.root.setPadding(0, 0, 0, systemBarBottom)
        }

        internal fun attachDisplayView(displayView: PlaybackDisplayView) {
            // Leaves the view alone when it is already in this container, so it isn't removed and
            // added back.
            if (displayView.parent === binding.videoContainer) return
            (displayView.parent as? ViewGroup)?.removeView(displayView)
            binding.videoContainer.addView(displayView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }

        fun showProgress(positionMs: Long, durationMs: Long) {
            if (seeking) return
            // Both values are clamped to 0..Int.MAX_VALUE before the Int conversion, so a negative
            // or huge Long can't wrap.
            binding.seekBar.max = durationMs.coerceIn(0L, Int.MAX_VALUE.toLong()).toInt()
            binding.seekBar.progress = positionMs.coerceIn(0L, Int.MAX_VALUE.toLong()).toInt()
        }

        /** The current state of [item] when this page still shows it, else null. */
        fun resolveItemOf(item: FeedVideoItem): FeedVideoItem? {
            // NO_POSITION while the holder is being removed or is not yet laid out.
            val position = bindingAdapterPosition
            if (position == RecyclerView.NO_POSITION) return null
            // The id check makes a click from an old bind do nothing once the page shows another
            // item.
            return getResolvedItemAt(position)?.takeIf { it.id == item.id }
        }

        /** A double tap likes the video (it never unlikes). */
        fun handleDoubleTap() {
            val current = resolveItemOf(item ?: return) ?: return
            if (!current.isLiked) like(current, true)
        }

        fun togglePlay() {
            val current = resolveItemOf(item ?: return) ?: return
            onPlayToggleClick(current)
        }

        /** A long press plays at double speed until the finger lifts. */
        fun startFastForward() {
            val current = resolveItemOf(item ?: return) ?: return
            // A repeated long press while already fast-forwarding does nothing.
            if (fastForward) return
            fastForward = true
            onSpeedSelected(current, FAST_FORWARD_SPEED)
        }

        fun endFastForward() {
            if (!fastForward) return
            fastForward = false
            // Goes back to the speed picked with tvSpeed rather than to 1.
            item?.let { resolveItemOf(it) }?.let { onSpeedSelected(it, speed) }
        }

        fun getPendingLocation(): String = pendingLocation

        fun hideLocation() {
            binding.tvLocation.isVisible = false
        }

        fun setLocationText(location: String) {
            binding.tvLocation.text = location
            binding.tvLocation.isVisible = true
        }

        private fun bindLocation(item: FeedVideoItem) {
            val latitude = item.latitude
            val longitude = item.longitude
            // A stored location text, or a missing coordinate, means there is no lookup and no
            // pending key.
            if (item.location.isNotBlank() || latitude == null || longitude == null) {
                pendingLocation = ""
                if (item.location.isBlank()) hideLocation() else setLocationText(item.location)
                return
            }
            // The key is stored in pendingLocation and handed to the posted update along with the
            // result. Both bind and recycle reset it.
            val expected = "$latitude,$longitude"
            pendingLocation = expected
            hideLocation()
            // The geocoder's result is posted to the page's view, so the text is set on the main
            // thread.
            AmapReverseGeocoder.reverseGeocode(binding.root.context, latitude, longitude) { location ->
                binding.root.post(ShortVideoTextUpdater(this, expected, location))
            }
        }

        /**
         * bind doesn't reset this, so a recycled holder keeps the last speed picked on it.
         */
        private var speed = 1f

        private fun showSpeed() {
            binding.tvSpeed.text = binding.root.context.getString(R.string.feed_page_speed, speed)
        }

        fun recycle() {
            // Ends fast forward while item is still set, since endFastForward needs it to report
            // the speed.
            endFastForward()
            pendingLocation = ""
            item = null
        }
    }

    /** A drama episode in the feed: a tap opens the drama's episodes, where a video page pauses. */
    inner class ShortDramaFeedViewHolder(binding: ItemFeedVideoPageBinding) : ShortVideoFeedViewHolder(binding) {
        /**
         * Its init runs after the parent's, so this listener replaces the parent's touch listener
         * and the drama gesture listener gets the touches.
         */
        private val dramaGestures = GestureDetector(binding.root.context, ShortDramaGestureListener(this))

        init {
            binding.videoContainer.setOnTouchListener { _, event ->
                if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) endFastForward()
                dramaGestures.onTouchEvent(event)
            }
        }

        override fun bind(item: FeedVideoItem) {
            // The full parent bind runs first, and then three of its listeners are replaced.
            super.bind(item)
            binding.tvComment.setOnClickListener { ShortDramaSecondaryClick(this@FeedVideoPagerAdapter, this, item).invoke(it) }
            binding.tvShare.setOnClickListener { ShortDramaOtherClick(this@FeedVideoPagerAdapter, this, item).invoke(it) }
            binding.tvEpisodes.setOnClickListener { ShortDramaItemClick(this@FeedVideoPagerAdapter, this, item).invoke(it) }
        }

        fun openDramaDetail() {
            resolveItemOf(item ?: return)?.let(onDramaDetailClick)
        }
    }

    /** A live room in the feed: its cover until the preview surface is attached. */
    inner class LiveFeedViewHolder(val binding: ItemFeedLivePageBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: FeedVideoItem) {
            binding.titleText.text = item.title
            binding.nameText.text = item.nickname
            binding.countText.text = item.browseCount.formatInt()
            binding.loadingBar.isVisible = true
            // Removes any surface a recycled page still holds from its previous room.
            binding.contentFrame.removeAllViews()
            Glide.with(binding.coverImage).load(item.coverUrl.ifBlank { null } ?: item.coverRes).into(binding.coverImage)
            Glide.with(binding.avatarImage).load(item.avatarUrl.ifBlank { null } ?: R.drawable.avatar_placeholder)
                .circleCrop().into(binding.avatarImage)
            binding.avatarImage.setOnClickListener { onProfileClick(item) }
            // The root click passes the item captured at bind time, without resolving overrides.
            binding.root.setOnClickListener { onPlayToggleClick(item) }
        }
    }

    private companion object {
        const val VIEW_TYPE_VIDEO = 0
        const val VIEW_TYPE_LIVE = 1
        const val VIEW_TYPE_DRAMA = 2
        /**
         * Partial-rebind markers, checked by membership in onBindViewHolder.
         */
        const val PAYLOAD_STATE = "state"
        const val PAYLOAD_INSETS = "insets"
        const val FAST_FORWARD_SPEED = 2f
        /**
         * Both the tvSpeed cycle and its wrap-around follow this list order.
         */
        val SPEEDS = listOf(1f, 1.25f, 1.5f, 2f, 0.75f)
    }
}
