package com.dx.show.ui.fragments

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.dx.show.app.adapter.FeedVideoPagerAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.core.util.PlayerState
import com.dx.show.app.core.util.VideoPlayer2
import com.dx.show.app.live.LivePlayerController
import com.dx.show.app.model.FeedVideoItem
import com.dx.show.app.viewmodel.FeedDetailViewModel
import com.dx.show.app.viewmodel.FeedSource
import com.dx.show.databinding.FragmentFeedDetailBinding
import com.dx.show.ui.fragments.home.ShortDramaCommentFragment
import com.dx.show.ui.widgets.PanelListener
import app.ui.common.FeedActionListener
import app.ui.common.FeedItemHandler
import app.ui.common.ShareHandler
import common.setCurrentPage
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.model.EntrySource
import app.model.FeedBlock
import app.model.PostItem

class FeedDetailFragment :
    BaseFragment<FeedDetailViewModel, FragmentFeedDetailBinding>(),
    FeedActionListener,
    ShareHandler,
    FeedItemHandler,
    ShortDramaCommentFragment.ParentCallback,
    PanelListener {

    // ====== 播放器 ======

    private lateinit var videoPlayer: VideoPlayer2

    /** 标记播放器是否已被主动暂停，此时不再读取快照或恢复播放 */
    private var commentSyncPaused = false

    private val binding get() = requireBinding()

    // ====== 数据 ======

    private lateinit var pagerAdapter: FeedVideoPagerAdapter
    private var currentIndex = 0

    private var isEpisodeSheetShown = false

    private var feedLoadJob: Job? = null
    private var lastItemId: String? = null
    private var dataLoading = false
    private val excludedIds = mutableSetOf<String>()

    private val followedKeys = mutableSetOf<String>()

    // ====== 播放状态快照 ======

    /** 保存的播放快照，恢复进度时作为备选 */
    private var playbackState = VideoPlayer2.PlayerSnapshot()
    private var currentVideoKey = ""

    private var currentItemId = ""
    private var entryRoomId = ""

    private var livePlayerController: LivePlayerController? = null

    private var carriedUrl = ""
    private var carriedTitle = ""
    private var carriedCover = ""
    private var carriedSource = ""

    private var liveItemId = ""
    private var heartbeatJob: Job? = null
    private var commentJob: Job? = null
    private var autoScrollJob: Job? = null

    /**
     * 延迟加载并播放视频，需要时携带可恢复的播放快照
     */
    fun scheduleVideoLoad(
        item: FeedVideoItem,
        preserveProgress: Boolean,
        delayMs: Long,
        resumeAfterAuthFailure: Boolean,
    ) {
        if (item.id.isBlank()) {
            return
        }
        if (item.id in excludedIds) {
            return
        }
        // Live and short-drama items are never loaded through this path.
        if (item.isLive || item.isShortDrama) {
            return
        }
        // While a load is still pending, later requests are dropped rather than replacing it, and
        // lastItemId keeps the pending item.
        if (feedLoadJob?.isActive == true) {
            return
        }
        lastItemId = item.id
        // Resume source order: the live snapshot if it matches this item and is past 0 ms, else
        // the saved playbackState for the same key, else the live snapshot even at 0 ms. For
        // example, a live snapshot at 0 ms and a saved one at 12000 ms for the same key resume at
        // 12000 ms. A snapshot for another key is never used.
        val resumeState = if (preserveProgress) {
            // The live player is not read once dismissPanels has paused it.
            val snapshot = if (::videoPlayer.isInitialized && !commentSyncPaused) videoPlayer.captureSnapshot() else null
            val key = buildVideoKey(item)
            snapshot
                ?.takeIf { it.videoKey == key && it.positionMs > 0L }
                ?: playbackState.takeIf { it.videoKey == key }
                ?: snapshot?.takeIf { it.videoKey == key }
        } else {
            null
        }
        // The job runs on the view lifecycle scope, so a pending load is cancelled when the view
        // is destroyed.
        feedLoadJob = viewLifecycleOwner.lifecycleScope.launch {
            delay(delayMs)
            startVideoPlayback(item, resumeState, resumeAfterAuthFailure)
        }
    }

    fun setPlaybackSpeed(item: FeedVideoItem, speed: Float) {
        if (!::videoPlayer.isInitialized) return
        // Only the item whose key matches the current video may change speed.
        if (buildVideoKey(item) != currentVideoKey) return

        // An IDLE player keeps its speed unchanged.
        if (videoPlayer.currentState() != PlayerState.IDLE) {
            videoPlayer.setSpeed(speed)
        }
    }

    /**
     * 恢复播放状态：视频播放 + 直播可见回调 + 预取开始。
     */
    fun restorePlayback() {
        // When hidden or not resumed, this pauses instead of restoring anything.
        if (!isVisibleAndResumed()) { pausePlayback(); return }
        if (::videoPlayer.isInitialized && !commentSyncPaused) videoPlayer.resume()
        livePlayerController?.onPageVisible()
        loadFeedItems()
        if (::pagerAdapter.isInitialized) {
            pagerAdapter.clearOverrides(binding.vpFeed.currentItem)
            playPagerItem(binding.vpFeed.currentItem)
        }
        onPageSettled()
        stopVideoPlayback()
        tryStartPrefetch()
    }

    /**
     * 重置播放相关的可变状态（协程、直播控制器及相关字段），不触碰 videoPlayer。
     */
    fun resetPlaybackState() {
        // commentSyncPaused and the player itself are left as they are.
        commentJob?.cancel(); commentJob = null
        autoScrollJob?.cancel(); autoScrollJob = null
        heartbeatJob?.cancel(); heartbeatJob = null
        livePlayerController = null
        liveItemId = ""
        carriedUrl = ""; carriedTitle = ""; carriedCover = ""; carriedSource = ""
        dataLoading = false
    }

    // ====== 目标播放 + 弹窗控制 ======

    fun scrollToPendingTarget(): Boolean {
        // entryRoomId is cleared only once the target is found in the adapter, so an earlier call
        // returns false and can be retried.
        val targetId = entryRoomId.takeIf { it.isNotBlank() } ?: return false
        if (view == null || !::pagerAdapter.isInitialized) return false
        val targetIndex = indexOfItem(targetId)
        if (targetIndex == -1) return false
        entryRoomId = ""
        currentIndex = targetIndex
        isEpisodeSheetShown = true
        binding.vpFeed.setCurrentPage(targetIndex)
        // The position is looked up again after layout. If the pager has moved off the target by
        // then, playback is left alone.
        postAfterLayout("feed_target_play") {
            if (!isAdded || view == null) return@postAfterLayout
            val index = findItemPosition(targetId)
            if (index != binding.vpFeed.currentItem) return@postAfterLayout
            onPageScrolled2(index)
            refreshPlayback()
        }
        return true
    }

    fun dismissPanels() {
        // Repeated calls do nothing. The flag set below stops restorePlayback from resuming and
        // stops scheduleVideoLoad from reading the live snapshot.
        if (!::videoPlayer.isInitialized || commentSyncPaused) return
        stopVideoPlayer()
        commentSyncPaused = true
        videoPlayer.pause()
    }

    // ====== Companion：参数工厂 ======

    companion object ArgsFactory {

        fun newInstance(): FeedDetailFragment = FeedDetailFragment().apply {
            arguments = createHomePlaybackArgs()
        }

        fun newInstanceWithVideoTab(): FeedDetailFragment = FeedDetailFragment().apply {
            arguments = createHomePlaybackArgs().apply {
                putString("arg_home_playback_tab", "video")
            }
        }

        fun createHomePlaybackArgs(showBackButton: Boolean = false): Bundle = Bundle().apply {
            putBoolean("arg_home_playback_feed_mode", true)
            putBoolean("arg_show_back", showBackButton)
            putString("arg_source", "HOME_PLAYBACK")
            putBoolean("arg_has_more", true)
        }

        fun createNoteArgs(
            noteId: String,
            isFollowed: Boolean? = null,
            openCommentPanel: Boolean = false,
            targetCommentId: Long? = null,
            replyToCommentId: Long? = null,
            entrySource: EntrySource = EntrySource.DEFAULT,
        ): Bundle = Bundle().apply {
            putString("arg_note_id", noteId)
            putStringArrayList("arg_feed_id_list", arrayListOf(noteId))
            putInt("arg_initial_index", 0)
            // Null leaves the key absent rather than storing false.
            isFollowed?.let { putBoolean("arg_is_followed", it) }
            putBoolean("arg_open_comment_panel", openCommentPanel)
            putString("arg_content_detail_entry_source", entrySource.name)
            // Null, zero and negative ids are not stored.
            targetCommentId?.takeIf { it > 0L }?.let { putLong("arg_target_comment_id", it) }
            replyToCommentId?.takeIf { it > 0L }?.let { putLong("arg_reply_to_comment_id", it) }
        }

        fun createFeedListArgs(
            noteIds: List<String>,
            initialIndex: Int,
            source: FeedSource = FeedSource.NONE,
            userId: String = "",
            hasMore: Boolean = false,
            nextCursorTime: String? = null,
            nextCursorId: Long? = null,
            entrySource: EntrySource = EntrySource.DEFAULT,
        ): Bundle {
            // Ids are trimmed, blanks are dropped and duplicates are removed in first-seen order,
            // so initialIndex applies to the cleaned list.
            val ids = noteIds.map(String::trim).filter(String::isNotBlank).distinct()
            // The index is clamped into range. -1 from a missed lookup becomes 0, and 9 with 3 ids
            // becomes 2. An empty list gives index 0 and an empty note id.
            val safeIndex = initialIndex.coerceIn(0, (ids.size - 1).coerceAtLeast(0))
            val selectedId = ids.getOrNull(safeIndex).orEmpty()
            return Bundle().apply {
                putString("arg_note_id", selectedId)
                putStringArrayList("arg_feed_id_list", ArrayList(ids))
                putInt("arg_initial_index", safeIndex)
                putString("arg_source", source.name)
                putString("arg_user_id", userId)
                putBoolean("arg_has_more", hasMore)
                putString("arg_content_detail_entry_source", entrySource.name)
                nextCursorTime?.let { putString("arg_next_cursor_time", it) }
                nextCursorId?.let { putLong("arg_next_cursor_id", it) }
            }
        }

        fun createProfileArgs(
            items: List<PostItem>,
            selectedId: String,
            userId: String,
            isOwner: Boolean = false,
            isFriend: Boolean = false,
            hasMore: Boolean = false,
            nextCursorTime: String? = null,
            nextCursorId: Long? = null,
        ): Bundle {
            // Only posts with a positive numeric id and auditStatus 1 are kept; for a repeated id
            // the first one wins.
            val filtered = items.filter {
                (it.postId.toLongOrNull() ?: 0L) > 0L && it.auditStatus == 1
            }.distinctBy { it.postId }
            val ids = ArrayList(filtered.map { it.postId })
            // This is -1 when selectedId is absent or was filtered out. createFeedListArgs then
            // opens the first item, and arg_is_followed is not written.
            val selectedIndex = filtered.indexOfFirst { it.postId == selectedId }
            return createFeedListArgs(
                noteIds = ids,
                initialIndex = selectedIndex,
                source = FeedSource.PROFILE,
                userId = userId,
                hasMore = hasMore,
                nextCursorTime = nextCursorTime,
                nextCursorId = nextCursorId,
                entrySource = EntrySource.PROFILE,
            ).apply {
                putBoolean("arg_profile_owner", isOwner)
                putBoolean("arg_profile_friend", isFriend)
                // Cover URLs are keyed by postId, one per kept post.
                putBundle("arg_feed_cover_urls", Bundle().apply {
                    filtered.forEach { putString(it.postId, it.imageUrl) }
                })
                filtered.find { it.postId == selectedId }
                    ?.let { putBoolean("arg_is_followed", it.isFollowed) }
            }
        }

        fun createHistoryArgs(
            items: List<FeedBlock>,
            selectedId: String,
            hasMore: Boolean,
            nextCursorTime: String?,
            nextCursorId: Long?,
        ): Bundle {
            // Only content blocks with a positive numeric noteId are kept, first occurrence per
            // id.
            val videoItems = items.filterIsInstance<FeedBlock.ContentBlock>()
                .filter { (it.noteId.toLongOrNull() ?: 0L) > 0L }
                .distinctBy { it.noteId }
            val ids = videoItems.map { it.noteId }
            val selectedIndex = videoItems.indexOfFirst { it.noteId == selectedId }
            return createFeedListArgs(
                noteIds = ids,
                initialIndex = selectedIndex,
                source = FeedSource.HISTORY,
                hasMore = hasMore,
                nextCursorTime = nextCursorTime,
                nextCursorId = nextCursorId,
            ).apply {
                videoItems.find { it.noteId == selectedId }
                    ?.let { putBoolean("arg_is_followed", it.detailItem.isFollowed) }
            }
        }
    }

}
