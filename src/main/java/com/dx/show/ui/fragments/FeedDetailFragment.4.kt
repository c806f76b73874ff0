package com.dx.show.ui.fragments

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.dx.show.app.adapter.FeedVideoPagerAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.core.util.ExpiryChecker
import com.dx.show.app.core.util.PlayerState
import com.dx.show.app.core.util.VideoPlayer2
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.model.entities.DramaEpisodeVO
import com.dx.show.app.data.model.entities.LiveWatchScene
import com.dx.show.app.data.repository.LiveRepository
import com.dx.show.app.live.BannedNoticeUtils
import com.dx.show.app.live.LivePlayerController
import com.dx.show.app.live.LivePlayerHolder
import com.dx.show.app.model.AppShareContent
import com.dx.show.app.model.FeedVideoItem
import com.dx.show.app.viewmodel.FeedDetailLoadConfig
import com.dx.show.app.viewmodel.FeedDetailViewModel
import com.dx.show.app.viewmodel.FeedSource
import com.dx.show.databinding.FragmentFeedDetailBinding
import com.dx.show.ui.activities.live.LiveRoomActivity
import com.dx.show.ui.fragments.home.ShortDramaCommentFragment
import com.dx.show.ui.widgets.PanelListener
import app.episodes.EpisodeSheetController
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.ui.common.FeedActionListener
import app.ui.common.FeedItemHandler
import app.ui.common.ShareHandler
import app.logging.CrashLogger
import wechat.transfer.ShareScene
import app.toast.showToast as showTopToast

class FeedDetailFragment :
    BaseFragment<FeedDetailViewModel, FragmentFeedDetailBinding>(),
    FeedActionListener, ShareHandler, FeedItemHandler,
    ShortDramaCommentFragment.ParentCallback,
    PanelListener {

    private val hideRunnable: Runnable

    private var isSwitching: Boolean = false

    private var playbackState: VideoPlayer2.PlayerSnapshot = VideoPlayer2.PlayerSnapshot()
    private var lastIndex: Int = -1

    private lateinit var episodeSheetController: EpisodeSheetController
    private lateinit var pagerAdapter: FeedVideoPagerAdapter
    private lateinit var pagerRecyclerView: RecyclerView
    private lateinit var videoPlayer: VideoPlayer2

    private var currentVideoKey: String = ""
    private var currentItemId: String = ""
    private var currentFeedKey: String = ""
    private var pendingDramaId: String = ""
    private var currentPlayItemKey: String? = null

    private var commentSyncPaused: Boolean = false

    private val followedKeys = mutableSetOf<String>()
    private val retryCounts = mutableMapOf<String, Int>()

    /** 当前页面持有的直播预览播放器。 */
    private var livePlayer: LivePlayerController? = null
    private var liveRoomId: String = ""
    private var livePlayKey: String = ""
    private var enterLiveJob: Job? = null
    private var pendingJob: Job? = null
    private var dataLoading = false
    private var autoAdvanceBlocked = false
    private var feedLoadJob: Job? = null

    /** 获取 Feed 列表参数。 */
    fun getFeedIdList(): List<String> =
        arguments?.getStringArrayList("arg_feed_id_list") ?: emptyList()

    /** 从 Bundle 中解析 Feed 加载配置。 */
    fun parseFeedArgs(): FeedDetailLoadConfig =
        FeedDetailLoadConfig(
            source = arguments?.getString("arg_source")
                ?.let { runCatching { FeedSource.valueOf(it) }.getOrNull() }
                ?: FeedSource.NONE,
            userId = arguments?.getString("arg_user_id") ?: "",
            isProfileOwner = arguments?.getBoolean("arg_profile_owner") ?: false,
            isProfileFriend = arguments?.getBoolean("arg_profile_friend") ?: false,
            hasMore = arguments?.getBoolean("arg_has_more") ?: false,
            nextCursorTime = arguments?.getString("arg_next_cursor_time"),
            nextCursorId = arguments?.takeIf { it.containsKey("arg_next_cursor_id") }?.getLong("arg_next_cursor_id"),
        )

    /** 从 Bundle 中获取跳转笔记 ID。 */
    fun getNoteId(): String = arguments?.getString("arg_note_id") ?: ""

    override fun onShareScene(content: AppShareContent, scene: ShareScene) {
        super<ShareHandler>.onShareScene(content, scene)
    }

    /** 点击当前直播项：预览已就绪时先进房再交接播放器，否则直接打开直播间。 */
    fun onLiveItemClicked(item: FeedVideoItem) {
        if (!item.isLive()) return
        if (!isVisibleAndResumed() || autoAdvanceBlocked || enterLiveJob?.isActive == true) return
        val currentItem = pagerAdapter.getItemOrNull(binding.viewPager.currentItem) ?: return
        if (!currentItem.isLive() || currentItem.id != item.id) return
        // Blank unless the loaded live room belongs to this item.
        val roomId = liveRoomId.takeIf { it == item.id } ?: ""
        val playKey = livePlayKey
        // Without loaded data or a matching room and play key, the room opens directly, without
        // reusing the preview player.
        if (!dataLoading || roomId.isBlank() || playKey.isBlank()) {
            stopLivePreview()
            autoAdvanceBlocked = true
            LiveRoomActivity.start(requireContext(), item.id)
            return
        }
        val playerInstance = livePlayer ?: return

        enterLiveJob = viewLifecycleOwner.lifecycleScope.launch {
            giftJob?.join()
            // Runs after giftJob finishes, then drops the request if the preview player or its
            // play key changed since the click.
            if (livePlayer !== playerInstance || livePlayKey != playKey) return@launch

            // enterRoom suspends, so the success branch re-checks the player instance, play key
            // and canAutoPlay in case the preview was replaced or the page left meanwhile.
            runCatching { LiveRepository.enterRoom(roomId, playKey, LiveWatchScene.ROOM) }
                .onSuccess { heartbeat ->
                    if (livePlayer !== playerInstance ||
                        livePlayKey != playKey ||
                        !canAutoPlay()
                    ) return@onSuccess
                    if (!handleLiveHeartbeat(heartbeat)) {
                        resetLivePreview()
                        return@onSuccess
                    }

                    // Set before hand-off so the feed stops auto-advancing and the guard above
                    // rejects further taps.
                    autoAdvanceBlocked = true
                    pendingJob?.cancel()
                    // The handed-off surface should no longer route taps back to this feed.
                    playerInstance.surfaceView.setOnClickListener(null)
                    // The player is registered under playKey before the room starts, so the room
                    // can take over the same instance by that key.
                    LivePlayerHolder.attachSession(playKey, playerInstance)
                    LiveRoomActivity.startWithPlayer(
                        requireContext(),
                        roomId,
                        playKey,
                        livePlayerType,
                        currentTag,
                        previousTag,
                        skipIntervalSec,
                    )
                    onReturnToLiveRoom()
                }
                .onFailure {
                    // runCatching also catches coroutine cancellation, so it is rethrown here to
                    // keep the job cancelled instead of logging it and showing a toast.
                    if (it is CancellationException) throw it
                    CrashLogger.error("enter live room from feed failed", it)
                    // The toast shows only while the same preview is still current and the page
                    // can autoplay.
                    if (livePlayer === playerInstance && canAutoPlay()) {
                        showTopToast(
                            BannedNoticeUtils.normalizeNotice(it.message, "进入直播间失败"),
                            ToastType.Confirmation,
                        )
                    }
                }
        }
    }

    /** 判断是否有子面板或剧集面板处于打开状态。 */
    fun hasOpenSheet(): Boolean =
        childFragmentManager.findFragmentByTag("feed_gift_fragment") != null ||
                childFragmentManager.findFragmentByTag("feed_comment_fragment") != null ||
                childFragmentManager.findFragmentByTag("feed_share_fragment") != null ||
                childFragmentManager.findFragmentByTag("feed_short_drama_comment_fragment") != null ||
                (this::episodeSheetController.isInitialized && episodeSheetController.isShowing)

    /** 计算展示列表中应选中的位置：首次渲染按播放状态定位，之后按当前 Feed 定位。 */
    fun findDisplayIndex(displayItems: List<FeedVideoItem>, initialIndex: Int, isFirstFeedRender: Boolean): Int {
        // coerceIn(0, -1) would throw on an empty list, so 0 is returned first.
        if (displayItems.isEmpty()) return 0
        if (isFirstFeedRender) {
            val targetKey = playbackState.videoKey
            val matchIndex = displayItems.indexOfFirst { it.buildVideoKey() == targetKey }
            if (matchIndex >= 0) return matchIndex
            // No key match, so initialIndex is clamped: 7 with 5 items gives 4.
            return initialIndex.coerceIn(0, displayItems.lastIndex)
        }
        val currentFeedKeyId = getFeedKeyValue()
        val matchIndex = displayItems.indexOfFirst { it.id == currentFeedKeyId }
        // If the current feed is gone, the pager position is clamped to the new size: 9 in a
        // 6-item list gives 5.
        return if (matchIndex >= 0) matchIndex else binding.viewPager.currentItem.coerceIn(0, displayItems.lastIndex)
    }

    /** 查找指定条目在适配器中的位置，未找到返回 -1。 */
    fun indexOfItem(itemId: String): Int {
        // Before the adapter exists this returns -1, the same as not found.
        if (!this::pagerAdapter.isInitialized) return -1
        for (i in 0 until pagerAdapter.itemCount) {
            if (pagerAdapter.getItem(i).id == itemId) return i
        }
        return -1
    }

    /** 对分页列表应用 1f 的显示比例。 */
    fun applyPagerScale(animate: Boolean) {
        if (!this::pagerAdapter.isInitialized || !this::pagerRecyclerView.isInitialized) return
        pagerAdapter.applyAlphaTo(pagerRecyclerView, 1f, animate)
    }

    /** 判断剧集信息是否完整。 */
    fun DramaEpisodeVO.isEpisodeComplete(): Boolean =
        liked != null && favorited != null && likeCount != null &&
                favoriteCount != null && commentCount != null

    /** 关闭剧集面板并同步面板状态。 */
    fun dismissEpisodeSheet() {
        // Before the controller exists, dismissPanelState is not called either.
        if (!this::episodeSheetController.isInitialized) return
        episodeSheetController.dismiss()
        dismissPanelState()
    }

    /** 延迟重试处理播放状态。 */
    fun retryPlaybackStatus(item: FeedVideoItem) {
        if (item.playbackStatus != "PROCESSING" && item.playbackStatus != "UNAVAILABLE") return
        val count = retryCounts[item.id] ?: 0
        // At most three retries per item id, waiting 3 s, 8 s, then 20 s.
        val delays = longArrayOf(3000, 8000, 20000)
        if (count >= delays.size) return
        // A running feed load skips the retry without using up an attempt.
        if (feedLoadJob?.isActive == true) return
        retryCounts[item.id] = count + 1
        scheduleDelayedPlayRetry(item, delayMillis = delays[count])
    }

    /** 页面可见且处于切换状态时重新驱动播放器，并清除暂停标记。 */
    fun stopVideoPlayback() {
        if (!isVisibleAndResumed()) return
        if (!this::videoPlayer.isInitialized || !isSwitching) return
        if (videoPlayer.state == PlayerState.IDLE) return
        // Cleared before stopping, so a repeated call does nothing until switching is set again.
        isSwitching = false
        videoPlayer.stop()
        scheduleDelayedRefresh()
        updatePlaybackPaused(false)
    }

    /** 将播放器快照同步到当前播放状态并通知上层。 */
    fun stopVideoPlayer() {
        if (!this::videoPlayer.isInitialized || commentSyncPaused) return
        val snapshot = videoPlayer.snapshot
        // Snapshots with an empty key or another video's key are ignored, so they cannot overwrite
        // the current item's state.
        if (snapshot.videoKey.isBlank() || snapshot.videoKey != currentVideoKey) return
        val preparing = isPreparingOrInitialized(videoPlayer.state)
        if (!preparing) {
            clearShareState()
        }
        // While still preparing the same video, the earlier duration and the furthest position are
        // kept, so a fresh snapshot does not rewind: 0 ms against 12000 ms keeps 12000 ms.
        playbackState = if (preparing && snapshot.videoKey == playbackState.videoKey) {
            snapshot.copy(
                durationMs = playbackState.durationMs,
                positionMs = maxOf(snapshot.positionMs, playbackState.positionMs),
            )
        } else {
            snapshot
        }
        findParentFeedHost()?.setSelection(playbackState)
    }

    /** 刷新播放地址。 */
    fun refreshPlayUrl(item: FeedVideoItem) {
        // The key check keeps one refresh scheduled per video.
        if (item.isLive() || item.isShortDrama() || currentPlayItemKey == item.buildVideoKey()) return
        cancelPendingLiveJob()
        // A null result schedules nothing and leaves currentPlayItemKey unchanged.
        val remaining = ExpiryChecker.remainingMillisOrNull(item.playUrlExpireAt) ?: return
        currentPlayItemKey = item.buildVideoKey()
        pendingJob = viewLifecycleOwner.lifecycleScope.launch {
            delayedPlayRetry(remaining, item)
        }
    }

    /** 当前条目仍是正在播放的视频时，延迟 500ms 执行隐藏任务。 */
    fun scheduleRefresh() {
        if (currentItemId != currentVideoKey) return
        // Removing first means repeated calls restart the 500 ms wait instead of queuing several
        // runs.
        binding.viewPager.removeCallbacks(hideRunnable)
        currentFeedKey = currentVideoKey
        pendingDramaId = ""
        binding.viewPager.postDelayed(hideRunnable, 500L)
    }
}
