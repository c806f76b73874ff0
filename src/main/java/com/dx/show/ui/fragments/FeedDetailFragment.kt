/*
 * Shows a vertical pager of feed pages (plain videos, short-drama episodes and live previews) and
 * drives one shared VideoPlayerManager for video pages plus one LivePlayerController for the live
 * page in view. Page changes reach playPageAt through pageChangeCallback; playPageAt either binds
 * a live preview, refreshes an expiring or unready play url, asks the view model to prefetch,
 * reuses the loaded player or starts a new load through bindVideoItem. Player callbacks set up in
 * initPlayer feed progress to the adapter through the frame driver and save short-drama progress
 * through ShortDramaProgressCache. Child panels are found by fragment tag, and while any of them
 * or the episode sheet is open, paging is off and the back callback is on. Lifecycle hooks pause,
 * restore and release playback, and the companion builds the argument bundles that parseFeedArgs,
 * getFeedIdList and getNoteId read back.
 */
package com.dx.show.ui.fragments

import android.view.View
import android.widget.PopupWindow
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.episodes.EpisodeSheetController
import app.homefeed.HomeFeedItemSource
import app.ui.common.FeedActionListener
import app.ui.common.FeedItemHandler
import app.ui.common.Refreshable
import app.ui.common.ShareHandler
import app.ui.state.NavigationBarStyle
import com.dx.show.app.adapter.FeedVideoPagerAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.core.util.VideoPlayerManager
import com.dx.show.app.data.repository.ProgressSaveMode
import com.dx.show.app.live.LivePlayerController
import com.dx.show.app.model.FeedVideoItem
import com.dx.show.app.viewmodel.FeedDetailViewModel
import com.dx.show.app.viewmodel.HistoryViewModel
import com.dx.show.databinding.FragmentFeedDetailBinding
import com.dx.show.ui.fragments.home.ShortDramaCommentFragment
import com.dx.show.ui.widgets.FrameDriver
import com.dx.show.ui.widgets.PanelListener
import com.dx.show.ui.widgets.PlaybackDescriptionDialog
import com.dx.show.ui.widgets.PlaybackDisplayView
import com.dx.show.ui.widgets.SharedElementTransition
import kotlinx.coroutines.Job
import kotlin.coroutines.coroutineContext
import app.logging.dpToPx
import app.model.EntrySource
import app.model.HomeFeedItem
import app.model.isValidProgress
import app.model.toCachedProgress
import app.toast.ToastHelper
import app.ui.LoadingDialogHelper
import com.dx.show.app.core.util.applyEpisode
import com.dx.show.app.core.util.fromFeedVideoItem
import com.dx.show.app.core.util.mergeToFeedVideoItem
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.model.entities.LiveRoomStatus
import com.dx.show.app.data.model.entities.LiveViewerHeartbeatVO
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.data.repository.ShortDramaProgressCache
import com.dx.show.ui.fragments.home.observeContentBottom
import androidx.lifecycle.lifecycleScope
import com.dx.show.app.core.util.PlayerState
import com.dx.show.app.live.BannedNoticeUtils
import app.ui.common.FeedVideoFilter
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import app.logging.CrashLogger
import com.dx.show.app.core.util.ExpiryChecker
import com.dx.show.app.data.model.entities.DramaEpisodeVO
import com.dx.show.app.data.model.entities.LiveWatchScene
import com.dx.show.app.data.repository.LiveRepository
import com.dx.show.app.live.LivePlayerHolder
import com.dx.show.app.model.AppShareContent
import com.dx.show.app.viewmodel.FeedDetailLoadConfig
import com.dx.show.app.viewmodel.FeedSource
import com.dx.show.ui.activities.live.LiveRoomActivity
import wechat.transfer.ShareScene
import app.toast.showToast as showTopToast
import android.widget.FrameLayout
import com.dx.show.app.core.util.ScaleMode
import com.dx.show.app.core.util.SeekPhase
import app.model.ShortDramaItem
import app.resources.AttrIds as Anims
import app.homefeed.PlaybackControl
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import com.dx.show.databinding.PopupSocialDetailMenuBinding
import insets.ImeStateProvider
import app.resources.ResourceIds
import app.resources.AttrIds as SheetAnimations
import com.dx.show.app.viewmodel.ShortVideoFeedUiState
import kotlinx.coroutines.delay
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.isActive
import com.dx.show.app.core.util.VideoPlayer
import app.model.FeedBlock
import app.model.PostItem
import com.dx.show.app.model.ShareContentMapper
import com.dx.show.app.data.repository.DramaRepository
import com.dx.show.app.data.repository.ContentRepository
import kotlinx.coroutines.coroutineScope
import android.app.Dialog
import app.model.PlaybackProgress

/**
 * Implements the panel, share, comment and host callback interfaces so child fragments and the
 * parent can call back into this page; the overrides are spread through the class rather than
 * grouped.
 */
class FeedDetailFragment : BaseFragment<FeedDetailViewModel, FragmentFeedDetailBinding>(),
    FeedActionListener,
    ShareHandler,
    FeedItemHandler,
    ShortDramaCommentFragment.ParentCallback,
    PanelListener {
    /**
     * Built once and returned unchanged by getNavStyle on every call.
     */
    val loadingState =
        NavigationBarStyle.create(false)

    /**
     * Holds the note id last loaded, or the home feed marker string; loadFeedItems and
     * showHomePlaybackFeed compare against it and call resetFeedState only when the source
     * changes, so repeated restorePlayback calls for the same note do not reload.
     */
    private var feedSource = ""
    /**
     * Set to the current item when a drag starts and back to -1 when the pager goes idle or a pull
     * refresh begins; computePageOffset treats it as the page the drag began on.
     */
    var pendingPageIndex = -1
    private var currentPageIndex = -1
    private var currentItemKey = ""
    private var lastIndex = -1
    /**
     * Set by scheduleRefresh to the current video key and cleared by hideRunnable, which moves it
     * into pendingDramaId for restoreShortDramaPage to compare.
     */
    private var currentFeedKey = ""
    private var pendingDramaId = ""
    private var initialPosition = -1

    private var liveItemId = ""
    private var carriedUrl = ""
    private var carriedTitle = ""
    private var carriedCover = ""
    private var carriedSource = ""
    private var carriedId = ""
    /**
     * True between the START and the END or CANCEL phase of a seek gesture; the frame driver's
     * gate refuses progress updates while it is set, so the bar follows the finger instead of the
     * player.
     */
    private var isSeeking = false

    /**
     * Enabled only while a panel is open (see updateUserInputState and the show methods). Each
     * press closes one panel, in this priority: short-drama comments, episode sheet, gifts,
     * comments, share.
     */
    private val backPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            when {
                childFragmentManager.findFragmentByTag("feed_short_drama_comment_fragment") != null -> {
                    onCloseRequested()
                }

                // The lateinit check keeps this branch from throwing if the callback runs before
                // initViews has created the controller.
                this@FeedDetailFragment::episodeSheetController.isInitialized &&
                    episodeSheetController.isExpanded -> dismissEpisodeSheet()
                childFragmentManager.findFragmentByTag("feed_gift_fragment") != null -> dismissRightPanels()
                childFragmentManager.findFragmentByTag("feed_comment_fragment") != null -> dismissCommentPanel()
                childFragmentManager.findFragmentByTag("feed_share_fragment") != null -> onShareCancelled()
                else -> {}
            }
        }
    }
    /**
     * Set by pauseIfStarted to whether the player was STARTED when the page paused;
     * stopVideoPlayback acts only while it is true and then clears it.
     */
    private var isSwitching = false
    private var retryCount = 0

    private val indexByVideoId = mutableMapOf<String, Int>()
    internal val excludedIds = mutableSetOf<String>()
    private val followedKeys = mutableSetOf<String>()
    private val dismissedItemIds = mutableSetOf<String>()
    private var isAutoPlayPaused = false
    var playbackPositionMs = 0L
    private var pollInterval = 30L
    /**
     * Cleared on each resume; clearShareState sets it after its first snapshot save, and from then
     * on only does a PersistOnly save of the bound short drama.
     */
    private var progressPersisted = false
    private var loadJob: Job? = null
    private var isActivePage = false
    private var livePlayerController: LivePlayerController? = null
    private var liveJob: Job? = null
    private var feedLoadJob: Job? = null
    /** The play-info refresh running now (RefreshPlayInfoTask) and the id of the item it refreshes. */
    internal var sessionJob: Job? = null
    /**
     * Set by startVideoPlayback to the id of the item whose play info is being refreshed.
     */
    internal var lastRoomId: String? = null
    private var lastItemId: String? = null
    /**
     * True once enterLiveRoom has joined the room and started the preview; attachLiveToPage passes
     * clearVideoOnly as its negation, and onLiveItemClicked hands the player over only while it is
     * true.
     */
    private var dataLoading = false
    var heartbeatJob: Job? = null
    private var commentJob: Job? = null
    private var autoScrollJob: Job? = null
    private var enterLiveJob: Job? = null
    /**
     * Created in initViews; onPanelChanged and onDestroyView check isInitialized before touching
     * it.
     */
    internal lateinit var panelVideoController: SharedElementTransition
    /**
     * Restored in onCreate, saved in onSaveInstanceState and cleared when the share fragment's
     * removal commits.
     */
    private var sharePanelClosePending = false
    /**
     * Set when the page leaves for the live room; releaseResources returns at once while it is
     * true, so the preview player handed to the room is not released. onResume and bindFeedItem
     * clear it.
     */
    var autoAdvanceBlocked = false
    private var rotationNeedsReset = false

    // Persists playback progress every 300 ms while the view exists.
    val delayedRefreshTask = object : Runnable {
        override fun run() {
            // Stops the chain once the fragment is detached or its view is gone;
            // cancelPendingCallbacks also removes it.
            if (!isAdded || view == null) return
            saveShortDramaProgress(ProgressSaveMode.PersistOnly, false)
            // Reposts itself, so scheduleDelayedRefresh removes any pending copy before posting to
            // keep a single chain running.
            binding.viewPager.postDelayed(this, 300L)
        }
    }

    /**
     * Posted by scheduleRefresh with a 500 ms delay; copying currentFeedKey into pendingDramaId
     * lets restoreShortDramaPage later confirm that the same item is still shown before the drama
     * record number is hidden.
     */
    private val hideRunnable = Runnable {
        pendingDramaId = currentFeedKey
        currentFeedKey = ""
        onPauseRequested()
    }

    /**
     * The first lambda is the gate: updates pass only while the view exists, comment sync is not
     * paused, the page and its ancestors are visible and resumed, and no seek is running. The
     * second drops any update whose key is not currentVideoKey, so a late report from the previous
     * video cannot move this page's progress bar. Started by scheduleDelayedRefresh and stopped by
     * cancelPendingCallbacks.
     */
    internal val backPressedCallbackHolder = FrameDriver(
        {
            isAdded && view != null && !commentSyncPaused && isVisibleAndResumed() && !isSeeking
        },
        { key, position, duration ->
            if (key == getCurrentItemKeyValue()) {
                onPositionUpdated(position, duration)
            }
        }
    )

    val pageChangeCallback =
        object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                scrollState = state
                // Any movement away from idle cancels a running follow load and closes the
                // description dialog before the page can change under it.
                if (state != ViewPager2.SCROLL_STATE_IDLE) {
                    viewModel.cancelActiveFollowLoad()
                    if (::descriptionDialog.isInitialized) descriptionDialog.dismissDialog()
                }
                when (state) {
                    // A drag clears the pending short-drama video, shows the drama record on
                    // visible pages and remembers the page the drag began on.
                    ViewPager2.SCROLL_STATE_DRAGGING -> {
                        clearPendingState()
                        pagerAdapter.setDramaRecordVisibility(
                            pagerRecyclerView,
                            visible = true
                        )
                        pendingPageIndex = binding.viewPager.currentItem
                    }

                    // At idle the fade from applyPageScrollEffect is undone with an animation and
                    // the current page is played again. When onPageSelected already loaded that
                    // video, playPageAt finds the same key in a loaded state and only rebinds the
                    // view.
                    ViewPager2.SCROLL_STATE_IDLE -> {
                        applyPagerScale(animate = true)
                        runWhenAttached("feed_page_idle") { refreshPlayback() }
                        pendingPageIndex = -1
                    }

                    else -> pagerAdapter.setDramaRecordVisibility(
                        pagerRecyclerView,
                        visible = true
                    )
                }
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                applyPageScrollEffect(position, positionOffset)
            }

            // Order: stop any follow load for the old page, play the new page, repeat through
            // refreshPlayback (which plays the current item), then prefetch, page further and open
            // the initial comment panel if the arguments asked for it.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                viewModel.cancelActiveFollowLoad()
                playPageAt(position)
                refreshPlayback()
                setUpSelectedPage(position)
            }
        }
    /**
     * A holder for the current item can attach after the page was selected, for example when data
     * arrives later, so its setup is run again once it is attached.
     */
    val childAttachStateChangeListener =
        object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                // bindingAdapterPosition is NO_POSITION for a holder no longer bound to the
                // adapter; such holders are ignored.
                val pos = pagerRecyclerView.getChildViewHolder(view).bindingAdapterPosition
                if (pos != RecyclerView.NO_POSITION && pos == binding.viewPager.currentItem) {
                    runWhenAttached("feed_child_attached") { setUpSelectedPage(pos) }
                }
            }

            override fun onChildViewDetachedFromWindow(view: View) = Unit
        }

    private fun dismissShareFragment(shareFragment: Fragment) {
        // Committing after the state is saved or on a destroyed manager would throw
        // IllegalStateException, so it returns early; isSharePanelClosing then stays true and the
        // no-argument dismissShareFragment called from onResume finishes the removal.
        if (!isAdded || childFragmentManager.isDestroyed || childFragmentManager.isStateSaved) return
        val callbackBinding = bindingForCallback("feed_panel_commit") ?: return
        childFragmentManager.beginTransaction().apply {
            setReorderingAllowed(true)
            remove(shareFragment)
            // The binding captured before the commit is passed back in, so a commit that completes
            // after the view was recreated does not touch the new binding.
            runOnCommit {
                sharePanelClosePending = false
                isSharePanelClosing = false
                bindingForCallback("feed_panel_commit", callbackBinding)
                    ?: return@runOnCommit
                binding.shareContainer.visibility = View.GONE
                updateUserInputState()
            }
        }.commit()
    }

    /**
     * Null when the parent is not a HomeFeedItemSource; callers treat null as having no home feed
     * host.
     */
    fun parentHistoryViewModel(): HistoryViewModel? =
        (parentFragment as? HomeFeedItemSource)?.historyViewModel()

    private var requestedItemId: String? = null
    private var loadRequestId = 0

    private val trackedKeys: MutableSet<String> = LinkedHashSet()
    private val handledKeys: MutableSet<String> = LinkedHashSet()

    private var lastVideoKey = ""
    var entryRoomId = ""
    var pendingScrollTargetId = ""
    private var liveStreamUrl = ""
    private var liveCoverUrl = ""
    private var liveTitle = ""
    private var liveCreatorName = ""




    private var autoNextDelayMs = 30L

    /**
     * Dismisses this fragment's loading dialog, shows the message as a toast and leaves the page.
     */
    override fun showMessage(message: String) {
        LoadingDialogHelper.dismissLoadingForFragment(this)
        ToastHelper.showToast(message, ToastType.Confirmation)
        navigateUp()
    }

    /**
     * Guards in order: visible and resumed, still the current page, index within the adapter, and
     * the page holds the live item whose controller exists.
     */
    private fun attachLiveToPage(position: Int) {
        if (!isVisibleAndResumed()) return
        if (position != requireBinding().viewPager.currentItem) return
        if (position < 0 || position >= pagerAdapter.itemCount) return
        val item = pagerAdapter.getItem(position)
        if (!item.isLive || item.id != liveItemId) return
        val controller = livePlayerController ?: return
        // attachSurface returns false when the page's holder is not ready; each failed try posts
        // another after the pager's next pass until it attaches or a guard stops it.
        if (!pagerAdapter.attachSurface(
                pagerRecyclerView,
                position,
                controller.surfaceView,
                clearVideoOnly = !dataLoading,
            )
        ) {
            // ViewHolder 可能尚未就绪，等一次布局后再试
            postAfterLayout("feed_live_attach") { attachLiveToPage(position) }
        }
    }

    /**
     * Only the episode video id is used to find the page; non-positive ids change nothing.
     */
    override fun onCommentsUpdated(dramaId: String, episodeNo: Int, episodeVideoId: Long, commentCount: Int) {
        if (episodeVideoId > 0) {
            pagerAdapter.setCommentCountById(episodeVideoId.toString(), commentCount)
        }
    }

    /**
     * Cancels the running load job and returns a new request id; each call makes the previous id
     * stale.
     */
    private fun bumpRequestCounter(): Int {
        loadJob?.cancel()
        loadJob = null
        return ++loadRequestId
    }

    /**
     * Removes the comment fragment and, once the removal commits on the same binding, hides its
     * container and resynchronises paging and back handling.
     */
    private fun removeCommentFragment(commentFragment: Fragment) {
        val commitHolder = bindingForCallback("feed_panel_commit") ?: return
        childFragmentManager
            .beginTransaction()
            .apply {
                setReorderingAllowed(true)
                remove(commentFragment)
                runOnCommit {
                    if (bindingForCallback("feed_panel_commit", commitHolder) == null) return@runOnCommit
                    binding.commentContainer.visibility = View.GONE
                    updateUserInputState()
                }
            }
            .commit()
    }

    /**
     * Same removal pattern as removeCommentFragment, for the gift panel and its container.
     */
    private fun removeGiftFragment(giftFragment: Fragment) {
        val commitHolder = bindingForCallback("feed_panel_commit") ?: return
        childFragmentManager
            .beginTransaction()
            .apply {
                setReorderingAllowed(true)
                remove(giftFragment)
                runOnCommit {
                    if (bindingForCallback("feed_panel_commit", commitHolder) == null) return@runOnCommit
                    binding.giftContainer.visibility = View.GONE
                    updateUserInputState()
                }
            }
            .commit()
    }

    /**
     * Only in the home feed with a view and adapter; each new content top, plus the 5 dp from
     * dpToPx, sets both the drama record's top margin and the refresh header inset so the two stay
     * aligned.
     */
    private fun bindInsetsToPager() {
        if (!isHomePlaybackFeedMode() || view == null || !::pagerAdapter.isInitialized) return

        observeContentBottom(requireBinding().viewPager) { contentTop ->
            val topInset = contentTop + dpToPx(5)
            pagerAdapter.setDramaRecordTopMargin(topInset)
            binding.refreshLayout.setRefreshHeaderTopInset(topInset)
        }
    }

    // 当前页取原偏移，上一页取反向偏移，其余为 0
    private fun computePageOffset(position: Int, positionOffset: Float): Float {
        val currentIndex = pendingPageIndex.takeIf { it != -1 } ?: requireBinding().viewPager.currentItem
        val baseOffset = positionOffset.takeIf { position == currentIndex }
            ?: positionOffset.takeIf { position == currentIndex - 1 }?.let { 1f - it }
            ?: 0f
        return baseOffset.coerceIn(0f, 1f)
    }

    /**
     * Same removal pattern, for the short-drama comment panel and its container.
     */
    private fun detachCommentPanel(commentFragment: Fragment) {
        val commitHolder = bindingForCallback("feed_panel_commit") ?: return
        childFragmentManager
            .beginTransaction()
            .apply {
                setReorderingAllowed(true)
                remove(commentFragment)
                runOnCommit {
                    if (bindingForCallback("feed_panel_commit", commitHolder) == null) return@runOnCommit
                    binding.dramaCommentContainer.visibility = View.GONE
                    updateUserInputState()
                }
            }
            .commit()
    }


    /**
     * A null panel means the panel closed and is forwarded as such.
     */
    override fun onPanelChanged(panel: View?) {
        if (::panelVideoController.isInitialized) {
            panelVideoController.attachSharedView(panel)
        }
    }

    /**
     * Records the target and tries to scroll now; returns true for any non-blank id even when the
     * target is not in the adapter yet, since pendingScrollTargetId stays set for a later call.
     */
    override fun isItemHighlighted(item: HomeFeedItem): Boolean {
        if (item.id.isBlank()) return false
        pendingScrollTargetId = item.id
        viewModel.onItemShown(item)
        scrollToPendingTarget()
        return true
    }

    /**
     * A missing status or an unknown status code counts as joinable; among known statuses only
     * LIVING and INTERRUPTED do, so FINISHED or BANNED return false.
     */
    private fun isLiveStateJoinable(state: LiveViewerHeartbeatVO): Boolean {
        val raw = state.liveStatus ?: return true
        val status = LiveRoomStatus.from(raw.toInt()) ?: return true
        return status == LiveRoomStatus.LIVING || status == LiveRoomStatus.INTERRUPTED
    }

    /**
     * Reports the view only when the page is visible, the player is ready and PLAYING,
     * currentPosition is the shown page and the shown item's key is the loaded one.
     */
    private fun resumeIfPlaying() {
        if (!isVisibleAndResumed()) return
        if (!videoPlayer.isReady) return
        if (videoPlayer.playbackStatus != VideoPlayerManager.PlaybackStatus.PLAYING) return
        if (currentPosition != requireBinding().viewPager.currentItem) return
        val item = getCurrentFeedItem() ?: return
        if (item.videoKey() != currentVideoKey) return
        viewModel.reportShortVideo(item)
    }

    /**
     * True only when the entry source is not PLATFORM_MESSAGE, the item is neither a short drama
     * nor live, and its creator is the signed-in user; it gates showSocialMenu and is passed to
     * the adapter.
     */
    private fun isEligibleForFollow(item: FeedVideoItem): Boolean {
        val detailSource = arguments?.getString("arg_content_detail_entry_source")
        val entryAllowsFollow = EntrySource.fromValue(detailSource) != EntrySource.PLATFORM_MESSAGE
        return entryAllowsFollow && !item.isShortDrama && !item.isLive && AuthSessionManager.isCurrentUser(item.creatorId)
    }

    // 保存当前短剧播放进度，已保存过则只做本地持久化
    private fun clearShareState() {
        if (commentSyncPaused) return
        if (progressPersisted) {
            saveShortDramaProgress(ProgressSaveMode.PersistOnly, false)
            return
        }
        // currentItem is set by bindVideoItem only for short dramas, so for other videos this
        // returns here.
        val item = currentItem ?: return
        if (item.videoKey() != currentVideoKey) return
        val shortDrama = item.fromFeedVideoItem()
        val finalPosition = videoPlayer.positionMs.coerceAtLeast(0L)
        // A player duration of 0 or less falls back to the item's duration; for example a
        // preparing player reporting 0 uses item.durationMs.
        val finalDuration = videoPlayer.durationMs.takeIf { it > 0L } ?: item.durationMs.toLong()

        val snapshot = shortDrama.toCachedProgress(finalPosition, finalDuration.coerceAtLeast(0L))
        if (snapshot != null) {
            progressPersisted = true
            ShortDramaProgressCache.saveProgressAsync(
                snapshot,
                if (snapshot.isValidProgress()) ProgressSaveMode.Force else ProgressSaveMode.PersistOnly,
                persistImmediately = true
            )
        }
    }

    override fun isItemIdHighlighted(itemId: String): Boolean {
        // Ids are trimmed, and blank ids are rejected without changing pendingScrollTargetId.
        val normalizedId = itemId.trim().takeIf { it.isNotBlank() } ?: return false
        pendingScrollTargetId = normalizedId
        scrollToPendingTarget()
        return true
    }

    /**
     * Clearing currentPlayItemKey lets refreshPlayUrl schedule again for the same item.
     */
    private fun cancelPendingLiveJob() {
        liveJob?.cancel()
        liveJob = null
        currentPlayItemKey = null
    }

    var detailListener: Refreshable? = null
    var prefetchStartedByJoin: Boolean = false
    /**
     * Set by bindVideoItem to the item only when it is a short drama, otherwise null.
     */
    var currentItem: FeedVideoItem? = null
    var autoPlayEnabled: Boolean = false
    /**
     * Key of the item whose play url expiry timer refreshPlayUrl scheduled; a second call for the
     * same key is skipped.
     */
    var currentPlayItemKey: String? = null
    var pendingLoadJob: Job? = null
    var lastSelectedItemId: String? = null
    /**
     * One-shot guard so startPendingJoin joins at most once.
     */
    var isPendingJoinStarted: Boolean = false
    var pendingJoinJob: Job? = null
    lateinit var videoPlayer: VideoPlayerManager
    internal lateinit var playerDisplayView: PlaybackDisplayView
    var isSharePanelClosing = false
    lateinit var pagerAdapter: FeedVideoPagerAdapter
    lateinit var episodeSheetController: EpisodeSheetController
    var isEpisodeSheetShown: Boolean = false
    /**
     * When no panel is open, updateUserInputState sets the pager's input to this flag.
     */
    var isRefreshable: Boolean = false
    var pendingBlacklistLoadCount = 0
    private var itemListener: FeedVideoFilter? = null
    var currentVideoKey: String = ""
    var currentSeriesId: String = ""
    var feedItems: List<FeedVideoItem> = emptyList()
    var episodeIndexMap: Map<String, Int> = emptyMap()
    /**
     * These four pending fields are cleared together by clearPendingState; setPendingVideo sets
     * the position and key for a short drama.
     */
    var pendingPagerTargetPosition: Int = RecyclerView.NO_POSITION
    var pendingVideoKey: String = ""
    var pendingFeedLiveRoomId: String = ""
    var pendingFeedVideoUrl: String = ""
    var currentPosition = RecyclerView.NO_POSITION
    var currentFeedLiveRoomId: String = ""
    val exposedItemIds = mutableSetOf<String>()
    var pendingJoinRetryItemId: String = ""
    var pendingJoinRetryDramaId: String = ""
    /**
     * Posted on the pager to end the loading state; setPendingVideo and clearPendingState remove
     * it.
     */
    val hideJoinOverlay: Runnable = Runnable { setPageLoading(false) }

    /**
     * Order: any open sheet blocks; short dramas may be intercepted by the home host before the
     * drama comment sheet opens; other items may be intercepted before the note comments open with
     * the target and reply ids from the arguments.
     */
    fun openComments(item: FeedVideoItem) {
        if (hasOpenSheet()) {
            return
        }
        if (item.isShortDrama) {
            if (isHomePlaybackFeedMode() && itemListener?.interceptShortDramaComments(item) == true) {
                return
            }
            showShortDramaComments(item)
            return
        }
        if (isHomePlaybackFeedMode() && itemListener?.interceptComments(item) == true) {
            return
        }
        showCommentFragment(
            noteId = item.id,
            commentCount = item.commentCount,
            likeCount = item.likedCount,
            browseCount = item.browseCount,
            targetCommentId = arguments?.getPositiveLong("arg_target_comment_id"),
            replyToCommentId = arguments?.getPositiveLong("arg_reply_to_comment_id"),
        )
    }

    /**
     * Cancels the description job and forgets which item it was for.
     */
    fun cancelDescriptionAnimations() {
        pendingLoadJob?.cancel()
        pendingLoadJob = null
        lastSelectedItemId = null
    }

    /**
     * Prefers the current page's item when it is a short drama. Paging is turned off and back
     * turned on before the sheet shows, so a swipe cannot move the page underneath it.
     */
    fun showEpisodeSheet(item: FeedVideoItem) {
        if (hasOpenSheet()) {
            return
        }
        val resolvedItem = getCurrentFeedItem()?.takeIf { it.isShortDrama } ?: item
        if (!resolvedItem.isShortDrama) {
            return
        }
        if (isHomePlaybackFeedMode() && itemListener?.canAutoPlay(resolvedItem) == true) {
            return
        }
        requireBinding().viewPager.isUserInputEnabled = false
        backPressedCallback.isEnabled = true
        episodeSheetController.showEpisodes(resolvedItem.fromFeedVideoItem())
    }

    fun clearPendingState() {
        // The view check is needed because removing the runnable goes through the binding; the
        // pending fields are reset even without a view.
        if (view != null) {
            requireBinding().viewPager.removeCallbacks(hideJoinOverlay)
        }
        pendingPagerTargetPosition = RecyclerView.NO_POSITION
        pendingVideoKey = ""
        pendingFeedLiveRoomId = ""
        pendingFeedVideoUrl = ""
    }

    /**
     * Remembers the short-drama page and key being loaded and drops any live or url left from an
     * earlier pending video.
     */
    fun setPendingVideo(position: Int, videoKey: String) {
        requireBinding().viewPager.removeCallbacks(hideJoinOverlay)
        pendingPagerTargetPosition = position
        pendingVideoKey = videoKey
        pendingFeedLiveRoomId = ""
        pendingFeedVideoUrl = ""
    }

    /**
     * Finishes a share close that was started but not committed, for example when the state was
     * saved mid-animation; called from onResume.
     */
    fun dismissShareFragment() {
        if (!isSharePanelClosing) {
            return
        }
        val attachedShareFragment = childFragmentManager.findFragmentByTag("feed_share_fragment")
            ?: run {
                isSharePanelClosing = false
                requireBinding().shareContainer.visibility = View.GONE
                updateUserInputState()
                return
            }
        // Cancels the slide-out so its end action cannot also try to remove the fragment.
        attachedShareFragment.view?.animate()?.withEndAction(null)?.cancel()
        dismissShareFragment(attachedShareFragment)
    }

    fun selectPosition(position: Int) {
        viewModel.prefetchAt(position)
    }

    /**
     * Joins at most once, and only when both retry ids are set. In the home feed it marks the
     * prefetch as started by the join before trying it.
     */
    fun startPendingJoin() {
        if (isPendingJoinStarted) {
            return
        }
        val roomId = pendingJoinRetryItemId.takeIf { it.isNotBlank() } ?: return
        val dramaId = pendingJoinRetryDramaId.takeIf { it.isNotBlank() } ?: return
        isPendingJoinStarted = true
        setPageLoading(false)
        parentHistoryViewModel()?.selectItem(roomId)
        if (isHomePlaybackFeedMode()) {
            prefetchStartedByJoin = true
            tryStartPrefetch()
        }
        // CancellationException is rethrown so cancelling the view lifecycle stops the coroutine;
        // any other failure goes to handleRoomJoinError.
        pendingJoinJob = viewLifecycleOwner.lifecycleScope.launch {
            try {
                LiveRepository.joinRoom(roomId, LiveWatchScene.FEED)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                handleRoomJoinError(roomId, e)
            }
        }
    }

    /**
     * Blocked while any sheet is open; in the home feed the host may take the share instead.
     */
    fun openShareSheet(item: FeedVideoItem) {
        if (hasOpenSheet()) {
            return
        }
        if (isHomePlaybackFeedMode() && itemListener?.interceptShare(item) == true) {
            return
        }
        showShareSheet(item)
    }

    /**
     * A second cancel while the slide-out runs is ignored, so only one animation and one removal
     * happen.
     */
    override fun onShareCancelled() {
        if (isSharePanelClosing) {
            return
        }
        val binding = bindingForCallback("feed_panel_close") ?: return
        onPanelChanged(null)
        val shareFragment = childFragmentManager.findFragmentByTag("feed_share_fragment") ?: return
        isSharePanelClosing = true
        val shareView = shareFragment.view
        if (shareView != null && !childFragmentManager.isStateSaved) {
            val height = shareView.height
            // Slides the panel down by its own height over 220 ms; without a view or with saved
            // state it goes straight to removal.
            shareView.animate().translationY(height.toFloat()).setDuration(220L).withEndAction {
                // The view may have been destroyed while the slide-out animation was running.
                if (isAdded && bindingForCallback("feed_panel_close", binding) != null) {
                    dismissShareFragment(shareFragment)
                }
            }.start()
            return
        }
        dismissShareFragment(shareFragment)
    }

    /**
     * Null before the adapter exists; otherwise the resolved item at the pager's current page,
     * which may also be null.
     */
    fun getCurrentFeedItem(): FeedVideoItem? {
        if (!::pagerAdapter.isInitialized) {
            return null
        }
        return pagerAdapter.getResolvedItemAt(requireBinding().viewPager.currentItem)
    }

    /**
     * Releases the player after saving progress, cancels the loops, empties the adapter so pages
     * from the old source do not show while the new one loads, and closes every panel.
     */
    fun resetFeedState() {
        viewModel.cancelActiveFollowLoad()
        releasePlayer()
        cancelPendingCallbacks()
        currentVideoKey = ""
        currentPosition = RecyclerView.NO_POSITION
        currentItem = null
        exposedItemIds.clear()
        prefetchStartedByJoin = false
        currentFeedLiveRoomId = ""
        if (::videoPlayer.isInitialized) {
            if (videoPlayer.state !== PlayerState.IDLE) {
                videoPlayer.stop()
                videoPlayer.release()
            }
        }
        if (::pagerAdapter.isInitialized && ::playerDisplayView.isInitialized) {
            pagerAdapter.detachDisplayView(playerDisplayView)
        }
        if (::pagerAdapter.isInitialized) {
            pagerAdapter.submitItems(emptyList())
        }
        dismissPanels()
        currentSeriesId = ""
        feedItems = emptyList()
        episodeIndexMap = emptyMap()
        isEpisodeSheetShown = false
    }

    /**
     * When the view exists the prefetch is tried at once, since this listener is what
     * tryStartPrefetch calls.
     */
    override fun setRefreshListener(listener: Refreshable?) {
        detailListener = listener
        if (view != null) {
            tryStartPrefetch()
        }
    }

    /**
     * The part of currentVideoKey before the first colon is the item id, since videoKey starts
     * with it: a key of 42:42:0:0:u gives 42. When the key has no colon, substringBefore returns
     * the empty default and the adapter fallbacks run.
     */
    fun currentFeedKey(): String {
        currentVideoKey.substringBefore(':', "").trim()
            .takeIf { it.isNotBlank() }
            ?.let { return it }

        if (!::pagerAdapter.isInitialized) {
            return ""
        }
        val adapter = pagerAdapter
        // The first fallback is the item at currentPosition, then the item at the pager's current
        // page.
        if (currentPosition in 0 until adapter.itemCount) {
            val resolvedPositionKey = adapter.getItem(currentPosition).id.trim()
            if (resolvedPositionKey.isNotBlank()) {
                return resolvedPositionKey
            }
        }

        val currentViewPosition = requireBinding().viewPager.currentItem
        if (currentViewPosition in 0 until adapter.itemCount) {
            return adapter.getItem(currentViewPosition).id.trim()
        }

        return ""
    }

    /**
     * Any open panel turns paging off and back handling on; otherwise paging follows isRefreshable
     * and back handling is off.
     */
    fun updateUserInputState() {
        if (view == null) {
            return
        }
        val feedDisabled = hasOpenSheet()
        requireBinding().viewPager.isUserInputEnabled = if (feedDisabled) false else isRefreshable
        backPressedCallback.isEnabled = feedDisabled
    }

    /**
     * For example dramaId blank, id 55, episodeNo -1 and episode video id 0 gives 55:0:0.
     * persistShortDramaProgressOnce uses it to force-save each episode once.
     */
    fun FeedVideoItem.buildItemKey(): String {
        val dramaId = this.dramaId.ifBlank { id }
        val episodeNo = episodeNo.coerceAtLeast(0)
        return "$dramaId:$episodeNo:$resolvedEpisodeVideoId"
    }

    /**
     * CancellationException is rethrown; any other status lookup failure is logged and treated as
     * an unknown status.
     */
    suspend fun handleRoomJoinError(roomId: String, joinError: Throwable) {
        val live = try {
            LiveRepository.fetchLiveStatus(roomId).status
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            CrashLogger.error("query live feed status after join failure failed", e)
            null
        }
        // Another room may have been selected while the status was loading.
        if (pendingJoinRetryItemId != roomId) {
            return
        }
        // For FINISHED or BANNED rooms the raw error message is dropped and an empty string is
        // passed to normalizeNotice.
        val msg = when (live) {
            LiveRoomStatus.FINISHED, LiveRoomStatus.BANNED -> ""
            else -> joinError.message ?: ""
        }
        setPageLoading(false)
        ToastHelper.showToast(BannedNoticeUtils.normalizeNotice(msg, ""), ToastType.Confirmation)
        releaseResources()
    }

    override fun setItemListener(listener: FeedVideoFilter?) {
        itemListener = listener
    }







    internal val retryCounts = mutableMapOf<String, Int>()

    /** 当前页面持有的直播预览播放器。 */
    private var livePlayer: LivePlayerController? = null
    /**
     * Set by enterLiveRoom; onLiveItemClicked hands the preview over only when the room matches
     * the tapped item and the play key is set.
     */
    private var liveRoomId: String = ""
    private var livePlayKey: String = ""
    /**
     * Holds either the url expiry job from refreshPlayUrl or the delayed retry from
     * scheduleDelayedPlayRetry; the retry and the live hand-over cancel it.
     */
    private var pendingJob: Job? = null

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

    /**
     * Calls ShareHandler's default implementation.
     */
    override fun onShareScene(content: AppShareContent, scene: ShareScene) {
        super<ShareHandler>.onShareScene(content, scene)
    }

    /** Enters the live room of [item]: the tap on a live page, as a (FeedVideoItem) -> Unit callback (EnterLiveRoomReference). */
    fun enterLiveRoom(item: FeedVideoItem) = onLiveItemClicked(item)

    /** 点击当前直播项：预览已就绪时先进房再交接播放器，否则直接打开直播间。 */
    fun onLiveItemClicked(item: FeedVideoItem) {
        if (!item.isLive) return
        // Ignored when the page is not visible, a hand-over already blocked the page, or an enter
        // job is running; the tapped item must also be the live item on the current page.
        if (!isVisibleAndResumed() || autoAdvanceBlocked || enterLiveJob?.isActive == true) return
        val currentItem = pagerAdapter.getItemOrNull(binding.viewPager.currentItem) ?: return
        if (!currentItem.isLive || currentItem.id != item.id) return
        val roomId = liveRoomId.takeIf { it == item.id } ?: ""
        val playKey = livePlayKey
        // Without a joined preview this page releases its live resources and opens the room by id;
        // autoAdvanceBlocked is set afterwards so later releaseResources calls return early.
        if (!dataLoading || roomId.isBlank() || playKey.isBlank()) {
            releaseResources()
            autoAdvanceBlocked = true
            LiveRoomActivity.start(requireContext(), item.id)
            return
        }
        val playerInstance = livePlayer ?: return

        enterLiveJob = viewLifecycleOwner.lifecycleScope.launch {
            // Waits for a feed join started by startPendingJoin, then checks that the preview
            // player and play key are still the ones captured, since either can change while
            // suspended.
            pendingJoinJob?.join()
            if (livePlayer !== playerInstance || livePlayKey != playKey) return@launch

            // runCatching also catches CancellationException, so onFailure rethrows it to keep
            // cancellation working.
            runCatching { LiveRepository.joinRoom(roomId, LiveWatchScene.ROOM) }
                .onSuccess { joined ->
                    val heartbeat = LiveViewerHeartbeatVO(sessionId = joined.sessionId, liveStatus = joined.room.liveStatus)
                    if (livePlayer !== playerInstance ||
                        livePlayKey != playKey ||
                        !canAutoPlay()
                    ) return@onSuccess
                    // A joined room that is not LIVING or INTERRUPTED ends the preview instead of
                    // opening the room.
                    if (!isLiveStateJoinable(heartbeat)) {
                        releaseResources()
                        return@onSuccess
                    }

                    // The page stops reacting, detaches its tap handler and stores the player in
                    // LivePlayerHolder under the play key before the activity starts, then
                    // onReturnToLiveRoom drops its references without releasing the player.
                    autoAdvanceBlocked = true
                    pendingJob?.cancel()
                    playerInstance.surfaceView.setOnClickListener(null)
                    LivePlayerHolder.attachSession(playKey, playerInstance)
                    LiveRoomActivity.startWithPlayer(
                        requireContext(),
                        roomId,
                        playKey,
                        livePlayerType,
                        currentTag,
                        previousTag,
                        skipIntervalSec.toInt(),
                    )
                    onReturnToLiveRoom()
                }
                .onFailure {
                    if (it is CancellationException) throw it
                    CrashLogger.error("enter live room from feed failed", it)
                    if (livePlayer === playerInstance && canAutoPlay()) {
                        ToastHelper.showToast(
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
        if (displayItems.isEmpty()) return 0
        if (isFirstFeedRender) {
            val targetKey = playbackState.videoKey
            val matchIndex = displayItems.indexOfFirst { it.videoKey() == targetKey }
            if (matchIndex >= 0) return matchIndex
            return initialIndex.coerceIn(0, displayItems.lastIndex)
        }
        val currentFeedKeyId = currentFeedKey()
        val matchIndex = displayItems.indexOfFirst { it.id == currentFeedKeyId }
        return if (matchIndex >= 0) matchIndex else binding.viewPager.currentItem.coerceIn(0, displayItems.lastIndex)
    }

    /** 查找指定条目在适配器中的位置，未找到返回 -1。 */
    fun indexOfItem(itemId: String): Int {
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
        if (!this::episodeSheetController.isInitialized) return
        episodeSheetController.dismiss()
        updateUserInputState()
    }

    /** 延迟重试处理播放状态。 */
    fun retryPlaybackStatus(item: FeedVideoItem) {
        if (item.playbackStatus != "PROCESSING" && item.playbackStatus != "UNAVAILABLE") return
        val count = statusRetryCounts[item.id] ?: 0
        val delays = longArrayOf(3000, 8000, 20000)
        if (count >= delays.size) return
        if (feedLoadJob?.isActive == true) return
        statusRetryCounts[item.id] = count + 1
        scheduleDelayedPlayRetry(item, delayMillis = delays[count])
    }

    /** 页面可见且处于切换状态时重新驱动播放器，并清除暂停标记。 */
    fun stopVideoPlayback() {
        // Acts only for a visible page whose pause found the player STARTED, and only once per
        // pause since isSwitching is cleared here.
        if (!isVisibleAndResumed()) return
        if (!this::videoPlayer.isInitialized || !isSwitching) return
        if (videoPlayer.state == PlayerState.IDLE) return
        isSwitching = false
        videoPlayer.stop()
        scheduleDelayedRefresh()
        setPagePaused(false)
    }

    /** 将播放器快照同步到当前播放状态并通知上层。 */
    fun stopVideoPlayer() {
        if (!this::videoPlayer.isInitialized || commentSyncPaused) return
        val snapshot = videoPlayer.snapshot
        // Acts only when the player's snapshot belongs to the current video.
        if (snapshot.videoKey.isBlank() || snapshot.videoKey != currentVideoKey) return
        val preparing = isPreparingOrInitialized(videoPlayer.state)
        if (!preparing) {
            clearShareState()
        }
        // While the player is preparing the same video, the stored duration and the larger
        // position are kept, so a fresh prepare reporting 0 ms does not overwrite a saved 12000
        // ms. The result is also published as the home host's selection.
        playbackState = if (preparing && snapshot.videoKey == playbackState.videoKey) {
            snapshot.copy(
                durationMs = playbackState.durationMs,
                positionMs = maxOf(snapshot.positionMs, playbackState.positionMs),
            )
        } else {
            snapshot
        }
        parentHistoryViewModel()?.selection = playbackState
    }

    /** 刷新播放地址。 */
    fun refreshPlayUrl(item: FeedVideoItem) {
        // Only plain videos are timed, once per key; no timer is set when the expiry time gives no
        // remaining time.
        if (item.isLive || item.isShortDrama || currentPlayItemKey == item.videoKey()) return
        cancelPendingLiveJob()
        val remaining = ExpiryChecker.remainingMillis(item.playUrlExpireAt) ?: return
        currentPlayItemKey = item.videoKey()
        pendingJob = viewLifecycleOwner.lifecycleScope.launch {
            delayedPlayRetry(remaining, item)
        }
    }

    /** 当前条目仍是正在播放的视频时，延迟 500ms 执行隐藏任务。 */
    fun scheduleRefresh() {
        // Restarts the 500 ms timer each call, so only the last call hides.
        if (currentItemId != currentVideoKey) return
        binding.viewPager.removeCallbacks(hideRunnable)
        currentFeedKey = currentVideoKey
        pendingDramaId = ""
        binding.viewPager.postDelayed(hideRunnable, 500L)
    }

    private var pendingRefresh = false
    private var pendingResume = false
    private var pendingEpisodeSheet = false
    private var lastInteractionMs = 0L
    private var currentBound: FeedVideoItem? = null
    private var episodeLoadJob: Job? = null
    var isFeedLoaded = false
    private var startItemId: String? = null
    private var isActivePlaybackBound = false
    private val followedItemKeys = mutableSetOf<String>()
    private val dismissedCommentItemIds = mutableSetOf<String>()
    /**
     * Page index and item id whose bind retries schedulePlaybackRetry is counting; -1 and an empty
     * id mean no retry is being counted.
     */
    private var clearedPageIds = -1
    private var clearedVideoId = ""
    private var lastReportedItemId = ""
    private var lastReportedDramaId = ""
    /**
     * The same object as backPressedCallbackHolder; initPlayer feeds player progress into it.
     */
    private val frameDriver: FrameDriver = backPressedCallbackHolder

    /**
     * Same slide-out pattern as dismissCommentPanel, for the gift panel; without a view the
     * fragment is removed at once.
     */
    fun dismissRightPanels() {
        val binding = bindingForCallback("feed_panel_close") ?: return
        val fragment = childFragmentManager.findFragmentByTag("feed_gift_fragment") ?: return
        val sheetView = fragment.view
        if (sheetView == null) {
            removeGiftFragment(fragment)
            return
        }

        // Slide the gift panel out before detaching it
        sheetView.animate()
            .translationY(sheetView.height.toFloat())
            .setDuration(220L)
            .withEndAction {
                if (isAdded && bindingForCallback("feed_panel_close", binding) != null) {
                    removeGiftFragment(fragment)
                }
            }
            .start()
    }

    fun schedulePlaybackRetry(position: Int, itemId: String) {
        // A different page or item restarts the count, which is kept in pendingPosition.
        if (clearedPageIds != position || clearedVideoId != itemId) {
            pendingPosition = 0
        }
        // Give up after a fixed number of retries for the same page and item
        if (pendingPosition >= RETRY_COUNT) {
            clearedPageIds = -1
            clearedVideoId = ""
            pendingPosition = 0
            return
        }
        // Retries run 48 ms apart, so with RETRY_COUNT 12 a page waits about 576 ms before the
        // count resets and retries stop.
        clearedPageIds = position
        clearedVideoId = itemId
        pendingPosition++

        val retryBinding = binding
        retryBinding.viewPager.postDelayed(
            {
                // The retry plays only when the same binding is live, the counted page and item
                // have not changed, and the page is still current.
                if (bindingForCallback("feed_retry", retryBinding) != null && this.isAdded
                    && this.view != null && clearedPageIds == position && clearedVideoId == itemId
                ) {
                    if (binding.viewPager.currentItem == position) {
                        playPageAt(position)
                    }
                }
            },
            48L
        )
    }

    /**
     * Hides the episode sheet, marks comment panels as dismissed and removes all panel fragments
     * in one transaction; the gift, comment and share containers are hidden once it commits on the
     * same binding.
     */
    fun dismissPanels() {
        val sourceId = bindingForCallback("feed_panel_commit") ?: return
        if (!::pagerAdapter.isInitialized || view == null) return
        if (::episodeSheetController.isInitialized && episodeSheetController.isShowing) {
            episodeSheetController.hide()
        }
        val fragments = listOfNotNull(
            childFragmentManager.findFragmentByTag("feed_gift_fragment"),
            childFragmentManager.findFragmentByTag("feed_comment_fragment"),
            childFragmentManager.findFragmentByTag("feed_share_fragment"),
            childFragmentManager.findFragmentByTag("feed_short_drama_comment_fragment")
        )
        // With no panel attached only paging and back state are resynchronised.
        if (fragments.isEmpty()) {
            updateUserInputState()
            return
        }
        fragments.filterIsInstance<FeedCommentFragment>()
            .forEach { it.markDismissed() }
        fragments.filterIsInstance<ShortDramaCommentFragment>()
            .forEach { it.prepareDismiss() }
        val sourceBinding = childFragmentManager.beginTransaction()
            .setReorderingAllowed(true)
        fragments.forEach(sourceBinding::remove)
        sourceBinding.runOnCommit {
            if (bindingForCallback("feed_panel_commit", sourceId) == null) {
                return@runOnCommit
            }

            binding.giftContainer.visibility = View.GONE
            binding.commentContainer.visibility = View.GONE
            binding.shareContainer.visibility = View.GONE
            updateUserInputState()
        }
        sourceBinding.commit()
    }

    fun onSeekProgress(item: FeedVideoItem, positionMs: Long, phase: SeekPhase) {
        if (::videoPlayer.isInitialized && videoPlayer.state != PlayerState.IDLE) {
            // A seek is only handled while the player is not IDLE. START seeks only when the
            // player is ready; MOVE seeks; END commits; CANCEL cancels.
            if (phase == SeekPhase.START) {
                isSeeking = true
            }
            val DATA = when (phase) {
                SeekPhase.START -> videoPlayer.isReady && videoPlayer.seekTo(positionMs)
                SeekPhase.MOVE -> videoPlayer.seekTo(positionMs)
                SeekPhase.END -> videoPlayer.commitSeek(positionMs)
                SeekPhase.CANCEL -> videoPlayer.cancelSeek()
            }

            // On success the bar shows the seek position; END and CANCEL end the gesture. A short
            // drama's progress is saved with the committed position rather than the player's,
            // which may not have moved yet.
            if (DATA) {
                reportPlaybackProgress(positionMs, videoPlayer.durationMs)
                if (phase == SeekPhase.END || phase == SeekPhase.CANCEL) {
                    isSeeking = false
                }

                if (item.isShortDrama && phase == SeekPhase.END) {
                    saveShortDramaProgress(
                        ProgressSaveMode.PersistOnly,
                        false,
                        positionMs = positionMs,
                        durationMs = videoPlayer.durationMs
                    )
                }
            } else if (phase != SeekPhase.MOVE) {
                isSeeking = false
            }
        }
    }

    /**
     * Creates the single display view (surface output in the home feed) and a looping player that
     * plays when ready, then wires its callbacks to the page; called again by playPageAt after the
     * player was released.
     */
    fun initPlayer() {
        val displayView = PlaybackDisplayView(requireContext(), preferSurfaceOutput = isHomePlaybackFeedMode())
        displayView.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        this.playerDisplayView = displayView
        isActivePlaybackBound = false
        this.videoPlayer = VideoPlayerManager(requireContext()).also { player ->
            player.setProgressListener { key, position, duration ->
                frameDriver.setProgress(PlaybackProgress(key, position, duration))
            }
            player.setDisplayView(displayView)
            player.setPlayWhenReady(true)
            player.setLooping(true)
            player.setScaleModes(ScaleMode.SCALE_ASPECT_FILL, ScaleMode.SCALE_ASPECT_FIT)

            // Until the player is ready the page shows loading and the surface stays hidden so the
            // cover shows through.
            player.setOnReady {
                reportPlaybackProgress(player.positionMs, player.durationMs)
                val isReady = player.isReady
                setPageLoading(!isReady)
                if (!isReady) onVisibilityChanged(true)
            }
            // PLAYING ends loading, clears the paused state, restarts the progress loop and
            // reports the view; any other status stops the loop.
            player.setOnStateChanged {
                when (it) {
                    VideoPlayerManager.PlaybackStatus.PLAYING -> {
                        setPageLoading(false)
                        onShowRequested()
                        resumePlayback()
                    }
                    else -> onResetRequested()
                }
            }
            // The first frame marks the page as rendered, reveals the surface, restores the drama
            // record for short dramas and saves their progress once. In the home feed a pending
            // auto-advance moves to the next page.
            player.setOnFirstFrame {
                pagerAdapter.setFirstFrameRenderedAt(pagerRecyclerView, currentPosition, consume = true)
                onVisibilityChanged(false)
                if (player.playbackStatus == VideoPlayerManager.PlaybackStatus.PLAYING) {
                    onShowRequested()
                }
                val explicitItem = getCurrentFeedItem()
                resumePlayback()
                if (explicitItem != null && explicitItem.isShortDrama) {
                    restoreShortDramaPage()
                    persistShortDramaProgressOnce(explicitItem)
                }
                if (shouldAutoAdvance()) {
                    setPageLoading(true)
                    advanceToNext()
                }
            }
            player.setOnRenderingChanged { fence ->
                frameDriver.reset()
                onVisibilityChanged(fence)
            }
            player.setOnError { caller ->
                onVisibilityChanged(false)
                onResetRequested()
                // Only a forbidden response for a plain video is handled: the first time it
                // reloads with a forced refresh, and a second time it marks the item UNAVAILABLE
                // and sets its retry count to 3, which retryPlaybackStatus treats as used up.
                getCurrentFeedItem()?.let { item ->
                    if (!item.isLive && !item.isShortDrama && caller.isHttpForbidden) {
                        // Retry a forbidden source once, then mark the item unavailable
                        if (preloadedItemIds.add(item.id)) {
                            loadFeedItem(item, jumpForward = true, flag = true)
                        } else {
                            statusRetryCounts[item.id] = 3
                            viewModel.replaceItem(item.copy(playbackStatus = "UNAVAILABLE"))
                        }
                    }
                }
            }
            player.setOnCompletion {
                saveShortDramaProgress(ProgressSaveMode.PersistOnly, false)
            }
        }
    }

    /**
     * Resets the page item to the chosen episode with url, progress, episode id and duration
     * cleared, so the page cannot keep playing the old episode's stream.
     */
    fun selectEpisode(selectedItem: ShortDramaItem, episode: Int, episodeInfo: DramaEpisodeVO?) {
        val currentItem = binding.viewPager.currentItem
        val item = pagerAdapter.getItemAt(currentItem)
        if (item == null || !item.isShortDrama) return

        // The token is compared after loading; bindEpisode increments the counter, so a load that
        // finishes after a newer selection is dropped.
        val requestToken = episodeRequestToken()
        val sourceItemId = item.id
        val sourceDramaId = item.dramaId.ifBlank { item.id }
        val updatedItem = item.copy(
            episodeNo = episode,
            videoUrl = "",
            progressMs = 0,
            episodeVideoId = 0L,
            durationMs = 0
        )
        val episodeItem = selectedItem.copy(
            currentEpisode = episode,
            videoUrl = "",
            progressMs = 0,
            width = 0,
            height = 0,
            durationMs = 0
        )

        // Use the supplied episode directly when it already carries a playable url
        val resolvedItem = episodeInfo
            ?.takeIf { !it.videoUrl.isNullOrBlank() }
            ?.takeIf { isEpisodePlayable(it) }
            ?.let { it.applyEpisode(episodeItem) }
        if (resolvedItem != null) {
            bindEpisode(currentItem, updatedItem, resolvedItem)
            return
        }

        // A drama id that is not a positive number ends the selection without loading.
        val dramaNumericId = episodeItem.id.toLongOrNull()?.takeIf { it > 0L } ?: return
        showEpisodeLoading(true)
        episodeLoadJob = viewLifecycleOwner.lifecycleScope.launch {
            val loadedEpisode = loadEpisode(dramaNumericId, episode)
            // Loading ends before the staleness checks, so a dropped result still clears it.
            showEpisodeLoading(false)
            if (requestToken != episodeRequestToken() ||
                !isCurrentSource(currentItem, sourceItemId, sourceDramaId)
            ) {
                return@launch
            }
            val loadedItem = loadedEpisode
                ?.takeIf { isEpisodePlayable(it) }
                ?.let { it.applyEpisode(episodeItem) }
                ?: return@launch
            bindEpisode(currentItem, updatedItem, loadedItem)
        }
    }

    /**
     * True only while the view exists, the page is still current and its item and drama ids match
     * those captured when the load began.
     */
    fun isCurrentSource(position: Int, sourceItemId: String, sourceDramaId: String): Boolean {
        if (isAdded && view != null && binding.viewPager.currentItem == position) {
            val item = pagerAdapter.getItemAt(position) ?: return false
            if (item.id == sourceItemId && item.dramaId.ifBlank { item.id } == sourceDramaId) {
                return true
            }
        }
        return false
    }

    fun releasePlayer() {
        // Progress is saved before the player is released, while its position can still be read.
        saveShortDramaProgress(ProgressSaveMode.PersistOnly, false)
        cancelPendingCallbacks()
        if (::videoPlayer.isInitialized && videoPlayer.state != PlayerState.IDLE) {
            videoPlayer.pause()
            videoPlayer.release()
        }
        currentFeedKey = ""
        currentPosition = -1
        currentBound = null
    }

    fun FeedSource.isPlaybackFeedSource(): Boolean {
        return this == FeedSource.HOME_PLAYBACK || this == FeedSource.FOLLOW || this == FeedSource.NEARBY
    }





    /**
     * Pull refresh is enabled only in the home feed with a host; load more is always off.
     */
    private fun setupRefreshLayout() {
        val refreshLayout = requireBinding().refreshLayout
        isAutoPlayPaused = false
        refreshLayout.setRefreshEnabled(isHomePlaybackFeedMode() && parentHistoryViewModel() != null)
        refreshLayout.setLoadMoreEnabled(false)
        refreshLayout.setContentScrollTarget(pagerRecyclerView)
        refreshLayout.setOnRefreshListener {
            val host = parentHistoryViewModel()
            if (host == null) {
                refreshLayout.finishRefresh()
                return@setOnRefreshListener
            }
            val uiState = host.uiState.value
            // A refresh starts only when the host is neither refreshing nor loading more and
            // paging is enabled. It stops any fling, syncs the scroll state, clears the drag start
            // page, pauses the video, marks a refresh as pending and stores the host's last
            // refresh time before asking the host to refresh.
            if (!uiState.isRefreshing && !uiState.isLoadingMore && requireBinding().viewPager.isUserInputEnabled) {
                pagerRecyclerView.stopScroll()
                setScrollState(requireBinding().viewPager.scrollState)
                setPendingPageIndex(-1)
                updatePlayback(false)
                setPlaying(true)
                setPlaybackPositionMs(uiState.lastRefreshTime)
                host.refresh()
                return@setOnRefreshListener
            }
            // Every path that does not call host.refresh() ends by calling refreshLayout.finishRefresh().
            refreshLayout.finishRefresh()
        }
    }

    /**
     * False when the argument is missing.
     */
    fun isHomePlaybackFeedMode(): Boolean =
        arguments?.getBoolean("arg_home_playback_feed_mode") ?: false

    /**
     * True when the argument is missing.
     */
    private fun isShowBackEnabled(): Boolean = arguments?.getBoolean("arg_show_back", true) ?: true

    // True only when this fragment and every ancestor are added, shown and resumed.
    fun isVisibleAndResumed(): Boolean {
        // Also false when the parent is a PlaybackControl whose isMuted returns false; a parent of
        // another type passes this check.
        if ((parentFragment as? PlaybackControl)?.isMuted() == false) return false
        if (view == null) return false
        var fragment: Fragment? = this
        while (fragment != null) {
            if (!fragment.isAdded || fragment.isHidden || !fragment.isResumed) return false
            fragment = fragment.parentFragment
        }
        return true
    }

    fun showCommentFragment(
        noteId: String,
        commentCount: Int,
        likeCount: Int,
        browseCount: Int,
        targetCommentId: Long?,
        replyToCommentId: Long?,
    ) {
        // Refuses while the gift or share panel is open, or when comments are already shown.
        val fm = childFragmentManager
        if (fm.findFragmentByTag("feed_gift_fragment") != null || fm.findFragmentByTag("feed_share_fragment") != null) {
            return
        }
        if (fm.findFragmentByTag("feed_comment_fragment") != null) return

        // The container is shown and paging and back handling set before the transaction, so the
        // panel opens on a locked pager; isHost comes from the profile owner argument.
        requireBinding().commentContainer.visibility = View.VISIBLE
        requireBinding().viewPager.isUserInputEnabled = false
        backPressedCallback.isEnabled = true
        fm.beginTransaction()
            .setReorderingAllowed(true)
            .setCustomAnimations(Anims.commentEnter, 0)
            .replace(
                requireBinding().commentContainer.id,
                FeedCommentFragment.newInstance(
                    noteId = noteId,
                    commentCount = commentCount,
                    likeCount = likeCount,
                    browseCount = browseCount,
                    targetCommentId = targetCommentId,
                    replyToCommentId = replyToCommentId,
                    isHost = arguments?.getBoolean("arg_profile_owner") == true,
                ),
                "feed_comment_fragment",
            )
            .commit()
    }

    /**
     * Set by tryStartPrefetch and cleared by advanceToNext; while set, the first frame of a page
     * moves the home feed to the next page.
     */
    var autoPlayPending = false
    var forceRefresh = false
    var initialCommentPanelOpened = false
    var menuPopup: PopupWindow? = null
    lateinit var pagerRecyclerView: RecyclerView
    lateinit var descriptionDialog: PlaybackDescriptionDialog
    /**
     * Set by pauseForCommentSync; while true, progress saves, snapshots and player resume are
     * skipped.
     */
    var commentSyncPaused = false
    var scrollState = ViewPager2.SCROLL_STATE_IDLE
    /**
     * These maps and sets are keyed by item id.
     */
    val itemIndexById = mutableMapOf<String, Int>()
    val handledItemIds = mutableSetOf<String>()
    val reportedItemIds = mutableSetOf<String>()
    val preloadedItemIds = mutableSetOf<String>()
    var playerStateStore = VideoPlayerManager.PlayerSnapshot()
    var currentItemId: String = ""
    var feedIndexById: Map<String, Int> = emptyMap()

    /**
     * Order matters: the back callback is tied to the view lifecycle, so it is removed with the
     * view; initPlayer runs before the lambdas that read the display view and player; the adapter
     * exists before the insets and refresh setup; flow collectors start before the first load.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        currentPosition = 0
        autoPlayPending = false
        forceRefresh = false
        parentHistoryViewModel()?.selection?.let { playerStateStore = it }
        currentItemId = ""
        feedItems = emptyList()
        feedIndexById = emptyMap()
        commentSyncPaused = false
        // Restored so a recreated page does not open the initial comment panel a second time.
        initialCommentPanelOpened =
            savedInstanceState?.getBoolean("state_initial_comment_panel_opened") ?: false
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backPressedCallback)
        initPlayer()
        panelVideoController = SharedElementTransition(
            { playerDisplayView.parent as? View },
            { videoPlayer.videoAspectRatio },
            // 仅在宿主 Activity 提供的 insets 就绪时返回顶部高度
            { (activity as? ImeStateProvider)?.insetsFlow?.value?.takeIf { it.isReady }?.top }
        )
        descriptionDialog = PlaybackDescriptionDialog(
            layoutInflater,
            { keyword: String ->
                navigateFromDialog(ResourceIds.homeSearchFragment, HomeSearchFragment.newArguments(keyword))
            },
            ::onDescriptionDialogShown,
            panelVideoController::onViewUpdated,
            { content: View, onDismiss: () -> Unit ->
                showContentDialog(content, draggable = false, onDismiss = onDismiss)
            }
        )
        val binding = requireBinding()
        val feedViewModel = viewModel
        val showBack = isShowBackEnabled()
        // Adapter preloading is turned off in the home feed.
        val preloadEnabled = !isHomePlaybackFeedMode()
        val fromProfile = parseFeedArgs().source == FeedSource.PROFILE
        pagerAdapter = FeedVideoPagerAdapter(
            ArrayList(),
            { requireActivity().onBackPressedDispatcher.onBackPressed() },
            { item ->
                if (item.isLive) {
                    releaseResources()
                } else {
                    pausePlayback()
                }
                navigate(
                    ResourceIds.userProfileFragment,
                    UserProfileFragment.createArgs(item.nickname, item.creatorId, item.avatarUrl)
                )
            },
            { item, follow -> viewModel.followCreator(item.creatorId, item.id, follow) },
            { item -> openComments(item) },
            { item, liked ->
                if (item.isShortDrama) {
                    viewModel.toggleEpisodeLike(item, liked)
                } else {
                    viewModel.toggleLike(item.id, liked)
                }
            },
            { item -> openShareSheet(item) },
            descriptionDialog::showDescription,
            ::showSocialMenu,
            ::onItemBound,
            { item, collected ->
                if (item.isShortDrama) {
                    viewModel.toggleEpisodeCollect(item, collected)
                } else {
                    viewModel.toggleCollect(item.id, collected)
                }
            },
            { item ->
                if (bindingForCallback("feed_play_toggle", binding) != null) {
                    togglePlayback(item)
                }
            },
            { item -> showEpisodeSheet(item) },
            ::onItemUpdated,
            { item, position, phase -> onSeekProgress(item, position, phase) },
            { if (::videoPlayer.isInitialized) videoPlayer.positionMs else 0L },
            { item, speed -> setPlaybackSpeed(item, speed) },
            showBack,
            preloadEnabled,
            fromProfile,
            feedViewModel::isVideoLocked,
            ::isEligibleForFollow
        )
        episodeSheetController = EpisodeSheetController(
            requireBinding().episodeSheet,
            requireBinding().viewEpisodeSheetScrim,
            viewLifecycleOwner.lifecycleScope,
            { updateUserInputState() },
            { selectedItem, index, episode -> selectEpisode(selectedItem, index, episode) }
        )
        val viewPager = requireBinding().viewPager
        viewPager.orientation = ViewPager2.ORIENTATION_VERTICAL
        // The home feed keeps the default offscreen limit with item prefetch off; tryStartPrefetch
        // later sets the limit to 1 and turns prefetch on.
        viewPager.offscreenPageLimit =
            if (isHomePlaybackFeedMode()) ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT else 1
        viewPager.adapter = pagerAdapter
        viewPager.registerOnPageChangeCallback(pageChangeCallback)
        if (isHomePlaybackFeedMode()) {
            (viewPager.getChildAt(0) as? RecyclerView)?.layoutManager?.isItemPrefetchEnabled = false
        }
        observeSystemBarInsets { systemBarInsets ->
            pagerAdapter.setSystemBarInsets(systemBarInsets.top, systemBarInsets.bottom)
            episodeSheetController.setSystemBarInsets(systemBarInsets.top, systemBarInsets.bottom)
        }
        // ViewPager2's first child is its internal RecyclerView, which the adapter methods take to
        // reach holders.
        pagerRecyclerView = requireBinding().viewPager.getChildAt(0) as RecyclerView
        pagerRecyclerView.addOnChildAttachStateChangeListener(childAttachStateChangeListener)
        setupRefreshLayout()
        bindInsetsToPager()
        startFlowCollectors()
        loadFeedItems()
    }

    fun isPreparingOrInitialized(status: PlayerState): Boolean {
        return status == PlayerState.PREPARING || status == PlayerState.INITIALIZED
    }

    /**
     * Only for items passing isEligibleForFollow; only the second option is shown and it deletes
     * the item. Any earlier popup is dismissed so only one is open.
     */
    fun showSocialMenu(item: FeedVideoItem, anchorView: View) {
        if (!isEligibleForFollow(item)) return
        // 确保只显示一个弹窗
        menuPopup?.dismiss()
        val inflater = LayoutInflater.from(requireContext())
        val menuBinding = PopupSocialDetailMenuBinding.inflate(inflater)
        menuBinding.fourthOption.visibility = View.GONE
        menuBinding.bottomSeparator.visibility = View.GONE
        menuBinding.thirdOption.visibility = View.GONE
        menuBinding.middleSeparator.visibility = View.GONE
        menuBinding.firstOption.visibility = View.GONE
        menuBinding.topSeparator.visibility = View.GONE
        menuBinding.secondOption.visibility = View.VISIBLE
        val menuView = menuBinding.root
        // Measured with unspecified specs so its width is known before it is placed.
        val widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        menuView.measure(widthSpec, heightSpec)
        val menuWidth = menuView.measuredWidth

        val location = IntArray(2)
        anchorView.getLocationOnScreen(location)
        // Right-aligned to the anchor and clamped to the screen's left edge: an anchor at x 900
        // with width 100 and a 300 px menu gives x 700. At density 3 the menu overlaps the
        // anchor's bottom by 6 px.
        val x = (location[0] + anchorView.width - menuWidth).coerceAtLeast(0)
        // 弹窗 y = anchor 底部 - 2dp
        val overlapPx = (2 * resources.displayMetrics.density).toInt()
        val y = location[1] + anchorView.height - overlapPx
        val popup = PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popup.isOutsideTouchable = true
        popup.elevation = 8f
        popup.isClippingEnabled = false
        popup.setAttachedInDecor(true)
        popup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // A late dismiss of a replaced popup does not clear the reference to the newer one.
        popup.setOnDismissListener {
            if (menuPopup === popup) {
                menuPopup = null
            }
        }
        menuBinding.secondOption.setOnClickListener {
            popup.dismiss()
            viewModel.deleteShortVideo(item.id)
        }
        popup.showAtLocation(requireActivity().window.decorView, Gravity.NO_GRAVITY, x, y)
        menuPopup = popup
    }

    var currentIndex: Int = 0
    private var pendingFeedRefresh: Boolean = false


    fun restoreShortDramaPage() {
        val restoreIndex = lastIndex
        val expectedItemId = currentItemId
        // Acts only at idle, on the remembered page, and when hideRunnable moved the key that
        // currentItemId still holds; pending state is cleared in both branches.
        if (restoreIndex == -1 || scrollState != ViewPager2.SCROLL_STATE_IDLE || restoreIndex != binding.viewPager.currentItem || pendingDramaId != expectedItemId) return
        val item = pagerAdapter.getResolvedItemAt(restoreIndex)
        if (item != null && item.isShortDrama && item.dramaRecordNumber.isNotBlank() && item.videoKey() == expectedItemId) {
            clearPendingState()
            pagerAdapter.showDramaRecordNumberAt(pagerRecyclerView, restoreIndex)
        } else {
            clearPendingState()
        }
    }

    /**
     * A failed heartbeat is retried once after 5 s; a second failure propagates to the caller.
     * Cancellation is rethrown at once.
     */
    suspend fun fetchViewerHeartbeat(roomId: String, sessionId: String): LiveViewerHeartbeatVO {
        return try {
            LiveRepository.sendViewerHeartbeat(roomId, sessionId)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            delay(5000)
            LiveRepository.sendViewerHeartbeat(roomId, sessionId)
        }
    }


    fun loadFeedItems() {
        // The home feed is loaded from the host instead of the arguments.
        if (isHomePlaybackFeedMode()) {
            showHomePlaybackFeed()
            return
        }
        val ids = getFeedIdList()
        val initialIndex = arguments?.getInt("arg_initial_index") ?: 0
        // The note id comes from the arguments, trimmed, or else from the id list at the initial
        // index; a blank result loads nothing.
        val currentNoteId = getNoteId()
            .trim()
            .ifBlank { ids.getOrNull(initialIndex).orEmpty() }
            .takeIf { it.isNotBlank() }
            ?: return
        // Runs only when the note differs from the loaded source, so a resume for the same note
        // does not reset the page.
        currentNoteId.takeIf { it != feedSource }?.let { sameSource ->
            feedSource = sameSource
            resetFeedState()

            // When ids is empty, use a single-item list of the current note id;
            // otherwise use the full list.
            val allIds = if (ids.isEmpty()) listOf(currentNoteId) else ids
            if (allIds.isEmpty()) {
                ToastHelper.showToast("", ToastType.Confirmation)
                return
            }
            val feedArgs = parseFeedArgs()
            // Paging is allowed for playback feed sources, profile and history sources, or when
            // more than one id is given.
            pendingFeedRefresh = feedArgs.source.isSupportedSource() || feedArgs.source == FeedSource.PROFILE || feedArgs.source == FeedSource.HISTORY || allIds.size > 1
            binding.viewPager.isUserInputEnabled = pendingFeedRefresh
            val targetId = currentNoteId
            currentIndex = allIds.indexOf(targetId).takeIf { it >= 0 } ?: initialIndex
            // The followed flag is passed only when the key exists; cover urls are mapped per id,
            // with an empty string for ids the bundle lacks.
            viewModel.setItems(allIds, currentIndex, feedArgs, arguments?.takeIf { it.containsKey("arg_is_followed") }?.getBoolean("arg_is_followed"), arguments?.getBundle("arg_feed_cover_urls")?.let { bundle -> allIds.associateWith { bundle.getString(it).orEmpty() } } ?: emptyMap())
            return
        }
    }



    /**
     * Returns when the state is saved or a gift, comment or share panel is already attached;
     * otherwise locks paging, enables back and adds the share panel with the enter animation.
     */
    fun showShareSheet(item: FeedVideoItem) {
        if (childFragmentManager.isStateSaved || childFragmentManager.findFragmentByTag("feed_gift_fragment") != null || childFragmentManager.findFragmentByTag("feed_comment_fragment") != null || childFragmentManager.findFragmentByTag("feed_share_fragment") != null) return
        binding.shareContainer.visibility = android.view.View.VISIBLE
        binding.viewPager.isUserInputEnabled = false
        backPressedCallback.isEnabled = true
        childFragmentManager.beginTransaction().setReorderingAllowed(true).setCustomAnimations(SheetAnimations.ENTER, 0).replace(binding.shareContainer.id, FeedShareFragment.newInstance(ShareContentMapper.feedVideoShareContent(item)), "feed_share_fragment").commit()
    }

    fun showHomePlaybackFeed() {
        // The page is reset only on first switching into the home feed; paging is enabled on every
        // call.
        if (feedSource != "home_playback_feed") {
            feedSource = "home_playback_feed"
            resetFeedState()
            currentIndex = 0
            autoPlayPending = false
            forceRefresh = false
        }
        pendingFeedRefresh = true
        binding.viewPager.isUserInputEnabled = pendingFeedRefresh
        val origins = parentHistoryViewModel()
        // The view model starts from the host's state, or from a refreshing placeholder without a
        // host, and the host is asked to make sure its list is loaded.
        viewModel.switchToHome(origins?.uiState?.value ?: ShortVideoFeedUiState(isRefreshing = true, errorMessage = ""))
        origins?.ensureLoaded()
    }

    fun showShortDramaComments(item: FeedVideoItem) {
        // Debounce: ignore if sheet is already open
        if (childFragmentManager.findFragmentByTag("feed_short_drama_comment_fragment") != null) {
            return
        }

        // Dismiss episode sheet if open
        if (::episodeSheetController.isInitialized && episodeSheetController.isShowing) {
            episodeSheetController.dismiss()
        }

        // Prefer the current page's item over the parameter
        val currentPageIndex = binding.viewPager.currentItem
        val currentPageItem = pagerAdapter.getResolvedItemAt(currentPageIndex)

        // Use current page item if available, otherwise use the parameter
        val targetItem = currentPageItem ?: item

        var episodeVideoId = targetItem.resolvedEpisodeVideoId

        if (episodeVideoId <= 0L) {
            // No episode video id yet: show a hint and play the current page again
            ToastHelper.showToast("剧集加载中，请稍后", ToastType.Confirmation)

            playPageAt(currentPageIndex)
            return
        }

        binding.dramaCommentContainer.visibility = android.view.View.VISIBLE
        binding.viewPager.isUserInputEnabled = false
        backPressedCallback.isEnabled = true
        // An episode number of 0 or less is sent as 1, and a blank drama id falls back to the item
        // id.
        childFragmentManager.beginTransaction()
            .setReorderingAllowed(true)
            .setCustomAnimations(SheetAnimations.ENTER, 0)
            .replace(binding.dramaCommentContainer.id, ShortDramaCommentFragment.newInstance(
                dramaId = targetItem.dramaId.ifBlank { targetItem.id },
                episodeNo = if (targetItem.episodeNo > 0) targetItem.episodeNo else 1,
                episodeVideoId = episodeVideoId,
                commentCount = targetItem.commentCount,
                targetCommentId = arguments?.getPositiveLong("arg_target_comment_id"),
                replyToCommentId = arguments?.getPositiveLong("arg_reply_to_comment_id"),
            ), "feed_short_drama_comment_fragment")
            .commit()
    }

    fun openCommentPanelIfRequested() {
        // Runs at most once per page, kept across recreation, and only for the note the page was
        // opened for once it has a url and, for short dramas, an episode video id.
        if (initialCommentPanelOpened) return
        if (arguments?.getBoolean("arg_open_comment_panel") != true || hasOpenSheet()) return
        val item = pagerAdapter.getResolvedItemAt(binding.viewPager.currentItem) ?: return
        if (item.id == getNoteId() && item.videoUrl.isNotBlank() && (!item.isShortDrama || item.resolvedEpisodeVideoId > 0L)) {
            initialCommentPanelOpened = true
            openComments(item)
        }
    }



    /** 当前正在播放的视频 */
    /** 当前直播条目 Id */

    /** 视频播放器 */

    /** viewPager 适配器 */
    /** 暂停前播放器是否处于播放状态 */
    /** 进入的直播房间 */

    /** 监听 viewPager 页面变化 */

    // ---- 视频播放层 ----

    private fun resetPlaybackState() {
        // Progress is saved before the keys are cleared, since the save compares the bound item
        // against currentVideoKey.
        saveShortDramaProgress(ProgressSaveMode.PersistOnly, false)
        cancelPendingCallbacks()
        currentItem = null
        currentVideoKey = ""
        pendingPosition = 0
        currentPageIndex = -1
        currentItemKey = ""
        currentPosition = -1
        // The player is paused and stopped, and its view detached, only when the player, adapter
        // and pager are all initialised.
        if (::videoPlayer.isInitialized && ::pagerAdapter.isInitialized && ::pagerRecyclerView.isInitialized) {
            if (videoPlayer.state != PlayerState.IDLE) {
                videoPlayer.pause()
                videoPlayer.stop()
            }
            if (::playerDisplayView.isInitialized) {
                pagerAdapter.detachDisplayView(playerDisplayView)
            }
        }
    }

    /**
     * Slides the comment panel down before removing it; without a view it is removed at once.
     */
    override fun dismissCommentPanel() {
        val dismissedBinding = bindingForCallback("feed_panel_close") ?: return
        val commentFragment = childFragmentManager.findFragmentByTag("feed_comment_fragment") ?: return
        (commentFragment as? FeedCommentFragment)?.markDismissed()
        val view = commentFragment.view ?: run {
            removeCommentFragment(commentFragment)
            return
        }
        view.animate()
            .translationY(view.height.toFloat())
            .setDuration(220)
            .withEndAction {
                if (isAdded && bindingForCallback("feed_panel_close", dismissedBinding) != null) {
                    removeCommentFragment(commentFragment)
                }
            }
            .start()
    }

    /**
     * Loads the follow state for the current page only in the home feed while autoPlayEnabled is
     * set.
     */
    fun requestContentComments(contentId: String) {
        if (autoPlayEnabled && isHomePlaybackFeedMode()) viewModel.loadCreatorFollow(binding.viewPager.currentItem)
    }

    /**
     * Cancels the live jobs, releases the live player and leaves the live room when both ids were set.
     */
    private fun releaseResources() {
        // While a hand-over blocks the page, nothing is released, keeping the preview player the
        // live room now uses.
        if (autoAdvanceBlocked) return

        enterLiveJob?.cancel()?.also { enterLiveJob = null }
        commentJob?.cancel()?.also { commentJob = null }
        autoScrollJob?.cancel()?.also { autoScrollJob = null }
        setPageLoading(false)
        heartbeatJob?.cancel()?.also { heartbeatJob = null }
        val releasingLiveId = liveItemId
        // The ids are captured before being cleared so the room can still be left after the fields
        // reset.
        val shouldLeaveRoom = releasingLiveId.isNotBlank() && entryRoomId.isNotBlank()
        val roomToLeave = entryRoomId
        livePlayerController?.release()
        livePlayerController = null
        liveItemId = ""
        entryRoomId = ""
        carriedUrl = ""
        carriedTitle = ""
        carriedCover = ""
        dataLoading = false
        if (shouldLeaveRoom) {
            LiveRepository.leaveRoomInBackground(releasingLiveId, roomToLeave)
        }
    }

    /**
     * Stops live work for any page, then for a video saves progress, stops the loop and syncs the
     * snapshot before keeping the position; the video part is skipped without a player or while
     * comment sync is paused.
     */
    private fun pausePlayback() {
        viewModel.cancelActiveFollowLoad()
        cancelDescriptionAnimations()
        cancelPendingLiveJob()
        releaseResources()
        if (!::videoPlayer.isInitialized || commentSyncPaused) return
        saveShortDramaProgress(ProgressSaveMode.PersistOnly, false)
        cancelPendingCallbacks()
        stopVideoPlayer()
        videoPlayer.keepPosition()
    }

    /**
     * Saves the progress of the previous video when another one is selected, then stops the player.
     */
    private fun switchToItem(item: FeedVideoItem) {
        val currentKey = currentItem?.let { it.videoKey() }
        // Progress of the previous video is saved only when the key really changes.
        if (currentKey != null && currentKey != item.videoKey()) {
            saveShortDramaProgress(ProgressSaveMode.PersistOnly, false)
            cancelPendingCallbacks()
        }
        videoPlayer.pause()
        videoPlayer.stop()
    }

    /**
     * Handles a short-drama selection for the current page; returns false when it belongs to another show.
     */
    override fun isContentItemShown(item: ShortDramaItem): Boolean {
        if (!::pagerAdapter.isInitialized) return false
        val position = requireBinding().viewPager.currentItem
        val resolved = pagerAdapter.getResolvedItemAt(position) ?: return false
        if (!resolved.isShortDrama) return false
        val resolvedShowId = resolved.dramaId.ifBlank { resolved.id }
        if (item.id.isNotBlank() && resolvedShowId != item.id) return false
        // A stream with a url and episode id is played in place with a new request id; otherwise
        // the episode is selected and loaded.
        if (item.videoUrl.isNotBlank() && item.episodeVideoId > 0L) {
            // The episode already carries a playable stream, so it is played in place.
            bumpRequestCounter()
            playDramaEpisode(position, resolved, item)
        } else {
            // A non-positive episode falls back to the page's episode number.
            val episode = item.currentEpisode.takeIf { it > 0 } ?: resolved.episodeNo
            selectEpisode(item, episode, null)
        }
        return true
    }

    private fun pauseIfStarted() {
        if (!::videoPlayer.isInitialized) return
        // Records whether the player was STARTED so stopVideoPlayback can tell later; a non-IDLE
        // player is stopped only after its progress and snapshot are saved.
        isSwitching = videoPlayer.state == PlayerState.STARTED
        if (videoPlayer.state != PlayerState.IDLE) {
            saveShortDramaProgress(ProgressSaveMode.PersistOnly, false)
            cancelPendingCallbacks()
            stopVideoPlayer()
            videoPlayer.keepPosition()
        }
    }

    private fun cancelPendingCallbacks() {
        // The frame driver is stopped even without a view; the progress loop needs the binding to
        // be removed.
        backPressedCallbackHolder.stop()
        if (view == null) return
        requireBinding().viewPager.removeCallbacks(delayedRefreshTask)
    }

    override fun getFeedKey(): String = currentFeedKey()

    override fun getNavStyle(): NavigationBarStyle = loadingState

    fun bindFeedItem(position: Int, item: FeedVideoItem) {
        // The video player is stopped first so a video and a live preview never play together.
        resetPlaybackState()
        // The same live item keeps its controller and is only attached to the page again.
        if (liveItemId == item.id && livePlayerController != null) {
            attachLiveToPage(position)
            return
        }
        releaseResources()
        liveItemId = item.id
        dataLoading = false
        autoAdvanceBlocked = false
        // A new controller is made for each live item; it is told it is visible only when the page
        // actually is.
        val controller = LivePlayerController(requireContext()).also{ livePlayerController = it }
        if (isVisibleAndResumed()) {
            controller.onPageVisible()
        }

        attachLiveToPage(position)
        // The preview's events are collected only while the view is started; the join runs in its
        // own coroutine.
        commentJob = viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                collectLivePlayer(controller)
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            enterLiveRoom(item, controller)
        }
    }

    /**
     * Replaces the page's item with the selected episode and rebinds it if the page is still current.
     */
    private fun playDramaEpisode(
        position: Int,
        fallbackItem: FeedVideoItem,
        dramaItem: ShortDramaItem,
    ) {
        // The base copy clears url, episode id, play info and size, so the merged item takes them
        // from the episode or stays empty.
        val item = dramaItem.mergeToFeedVideoItem(
            fallbackItem.copy(
                episodeNo = dramaItem.currentEpisode,
                videoUrl = "",
                episodeVideoId = 0L,
                playInfoList = null,
                width = 0,
                height = 0,
            ),
        )
        dismissEpisodeSheet()
        viewModel.replaceItem(item)
        pagerAdapter.replaceItem(position, item) {
            if (!isAdded || view == null) return@replaceItem
            if (requireBinding().viewPager.currentItem == position) playPageAt(position)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores whether a share close was pending when the state was saved.
        sharePanelClosePending = savedInstanceState?.getBoolean("state_share_panel_close_pending") ?: false
    }

    override fun onDestroy() {
        // Clears the stored snapshot so a new instance cannot resume from it.
        playbackState = VideoPlayerManager.PlayerSnapshot()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // The share panel's slide-out end action is cleared first, so it cannot commit after the
        // view is gone.
        childFragmentManager.findFragmentByTag("feed_share_fragment")?.view?.apply {
            animate()?.withEndAction(null)?.cancel()
        }
        viewModel.cancelActiveFollowLoad()
        cancelDescriptionAnimations()
        cancelPendingLiveJob()
        if (::descriptionDialog.isInitialized) {
            descriptionDialog.dismissDialog()
        }
        if (::panelVideoController.isInitialized) {
            panelVideoController.release()
        }
        releaseResources()
        menuPopup?.dismiss()
        menuPopup = null
        backPressedCallback.isEnabled = false
        clearPendingState()
        LoadingDialogHelper.dismissLoadingForFragment(this)
        if (::episodeSheetController.isInitialized) {
            episodeSheetController.release()
        }
        (childFragmentManager.findFragmentByTag("feed_short_drama_comment_fragment") as? ShortDramaCommentFragment)
            ?.prepareDismiss()
        // Progress is saved before the player and its view are released.
        clearShareState()
        cancelPendingCallbacks()
        requireBinding().viewPager.unregisterOnPageChangeCallback(pageChangeCallback)
        pagerRecyclerView.removeOnChildAttachStateChangeListener(childAttachStateChangeListener)
        if (::playerDisplayView.isInitialized) {
            pagerAdapter.detachDisplayView(playerDisplayView)
        }
        if (::videoPlayer.isInitialized && videoPlayer.state != PlayerState.IDLE) {
            videoPlayer.release()
        }
        isSwitching = false
        dismissPanelsOnLeave()
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Ignored when no view lifecycle has reached CREATED, since the pause and restore paths
        // touch the view.
        if (viewLifecycleOwnerLiveData.value?.lifecycle?.currentState?.isAtLeast(
                Lifecycle.State.CREATED
            ) != true
        ) return
        if (hidden) {
            LoadingDialogHelper.dismissLoadingForFragment(this)
            pausePlayback()
        } else {
            restorePlayback()
        }
    }

    override fun onPause() {
        releaseResources()
        // Visible holders are paused before the player, so pages stop their own controls too.
        if (::pagerAdapter.isInitialized && ::pagerRecyclerView.isInitialized) {
            pagerAdapter.pauseVisibleHolders(pagerRecyclerView)
        }
        pausePlayback()
        cancelPendingCallbacks()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Finishes a share close that could not commit earlier, unblocks the page after a live
        // hand-over and allows a new progress snapshot before playback restarts.
        dismissShareFragment()
        autoAdvanceBlocked = false
        progressPersisted = false
        restorePlayback()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("state_initial_comment_panel_opened", initialCommentPanelOpened)
        outState.putBoolean("state_share_panel_close_pending", sharePanelClosePending)
        super.onSaveInstanceState(outState)
    }

    override fun onStop() {
        cancelDescriptionAnimations()
        cancelPendingLiveJob()
        releaseResources()
        // Panels are removed without animation when the page stops.
        dismissPanelsOnLeave()
        cancelPendingCallbacks()
        super.onStop()
    }

    /**
     * Set by onItemUpdated for the current page's short drama; saveShortDramaProgress and
     * reportPlaybackProgress act only when its key is the loaded one.
     */
    var boundShortDramaItem: FeedVideoItem? = null
    var multiSelect = false
    var awaitingFeedLoad = false
    var pendingJobVideoKey: String? = null
    var animatingItemId: String? = null
    var pendingItemId: String? = null
    var playbackSuspended = false
    /**
     * While true, progress saves are skipped and playPageAt recreates the player before playing.
     */
    var playerReleased = false
    var pendingSurfaceRestore = false
    var retryAttempts = 0
    /**
     * Per item id, the count of status retries used; see retryPlaybackStatus.
     */
    val statusRetryCounts: MutableMap<String, Int> = mutableMapOf()
    /**
     * Keys of id, url and expiry already refreshed once by playPageAt.
     */
    val refreshedUrlKeys: MutableSet<String> = mutableSetOf()
    var playbackState: VideoPlayerManager.PlayerSnapshot = VideoPlayerManager.PlayerSnapshot()
    var playingItemId = ""
    var pendingPosition = RecyclerView.NO_POSITION
    var lastPlayedKey = ""
    /**
     * Item keys from buildItemKey whose progress was force-saved.
     */
    val forceSavedProgressKeys: MutableSet<String> = mutableSetOf()

    /**
     * Central play step for a page: ignored while hidden or suspended, for pages out of range and
     * for pages other than the current one.
     */
    fun playPageAt(position: Int) {
        if (!isVisibleAndResumed() || playbackSuspended) return
        // Holders must not be rebound while the pager or one of its parents is still laying out.
        val layoutBusy = generateSequence<View>(pagerRecyclerView) { it.parent as? View }.any {
            it.isInLayout || (it as? RecyclerView)?.isComputingLayout == true
        }
        if (layoutBusy) {
            postIfBound("feed_wait_layout") { playPageAt(position) }
            return
        }
        if (position < 0 || position >= pagerAdapter.itemCount) return
        if (position != binding.viewPager.currentItem) return
        pagerAdapter.syncVisibleHolders(pagerRecyclerView)
        val item = pagerAdapter.getItem(position)
        // Work still running for a different item is cancelled before this page starts.
        val animatingId = animatingItemId
        if (animatingId != null && animatingId != item.id) cancelDescriptionAnimations()
        val jobKey = pendingJobVideoKey
        if (jobKey != null && jobKey != item.videoKey()) cancelPendingLiveJob()
        if (item.isLive) {
            bindFeedItem(position, item)
            return
        }
        releaseResources()
        // A plain video that is not ready outside the home feed, or that has a status but no url,
        // stops the player if it held this video, resets and schedules a status retry.
        if (!item.isShortDrama) {
            if (!isHomePlaybackFeedMode() && !ExpiryChecker.isReady(item.playbackStatus) ||
                item.playbackStatus != null && item.videoUrl.isBlank()
            ) {
                cancelPendingLiveJob()
                if (currentVideoKey == item.videoKey()) stopVideoPlayer()
                resetPlaybackState()
                setPageLoading(false)
                retryPlaybackStatus(item)
                return
            }
            // An expiring url is refreshed once per id, url and expiry; if that refresh already
            // ran and the url has expired, playback stops. If it has not expired yet, the current
            // url plays.
            if (ExpiryChecker.isExpiringSoon(item.playUrlExpireAt)) {
                setPageLoading(false)
                // Each expiring url is refreshed only once.
                if (refreshedUrlKeys.add("${item.id}:${item.videoUrl}:${item.playUrlExpireAt}")) {
                    playFeedItem(item, true)
                    return
                }
                if (ExpiryChecker.isExpired(item.playUrlExpireAt)) {
                    if (currentVideoKey == item.videoKey()) stopVideoPlayer()
                    resetPlaybackState()
                    return
                }
            }
        }
        // Without a url the page shows loading and asks the view model to prefetch; in the home
        // feed a plain video waits while a feed load is awaited.
        if (item.videoUrl.isBlank()) {
            resetPlaybackState()
            setPageLoading(true)
            if (isHomePlaybackFeedMode() && awaitingFeedLoad && !item.isShortDrama) return
            viewModel.prefetchAt(position)
            return
        }
        if (playerReleased) {
            initPlayer()
            videoPlayer.restore()
            pendingSurfaceRestore = false
        }
        refreshPlayUrl(item)
        val videoKey = item.videoKey()
        val status = videoPlayer.state
        val sameKey = currentVideoKey == videoKey
        // Same key and STARTED, PAUSED or PREPARED means the player already holds this video: the
        // view is rebound, showing its frame unless stalled. Same key while preparing also rebinds
        // but waits. Any other case loads anew through bindVideoItem.
        val alreadyLoaded = sameKey &&
            (status == PlayerState.STARTED || status == PlayerState.PAUSED || status == PlayerState.PREPARED)
        val preparing = sameKey &&
            (isPreparingOrInitialized(status) || videoPlayer.prepareState == VideoPlayerManager.PrepareState.PREPARING)
        val reusePlayback = alreadyLoaded || preparing
        val showFirstFrame = alreadyLoaded && !videoPlayer.snapshot.isStalled
        val bound = pagerAdapter.bindPlayerAt(
            pagerRecyclerView,
            position,
            playerDisplayView,
            showFirstFrame,
            !alreadyLoaded,
            reusePlayback && videoPlayer.hasRenderedFirstFrame(),
        ) {
            if (reusePlayback && getCurrentFeedItem()?.id == item.id) scheduleDelayedRefresh()
        }
        // The page's holder may not exist yet; the bind is retried a few times.
        if (!bound) {
            scheduleRetry(position, videoKey)
            return
        }
        pendingPosition = RecyclerView.NO_POSITION
        pendingVideoKey = ""
        retryAttempts = 0
        // A reused player keeps playing; only a new video goes through bindVideoItem.
        if (reusePlayback) return
        bindVideoItem(position, item, videoKey)
    }

    /**
     * Applies to the pager's current page only.
     */
    fun setPageLoading(loading: Boolean) {
        if (!this::pagerAdapter.isInitialized || !this::pagerRecyclerView.isInitialized) return
        pagerAdapter.setLoadingAt(pagerRecyclerView, binding.viewPager.currentItem, loading)
    }

    fun isMultiSelect(): Boolean = multiSelect

    fun FeedVideoItem.videoKey(): String {
        // For example id 42 with a blank drama id, episode 0, episode video id 0 and url u gives
        // 42:42:0:0:u. A refreshed url gives a new key, so the player reloads.
        val dramaKey = dramaId.ifBlank { id }
        return "$id:$dramaKey:$episodeNo:$resolvedEpisodeVideoId:$videoUrl"
    }

    fun setPagePaused(paused: Boolean) {
        if (!this::pagerAdapter.isInitialized || !this::pagerRecyclerView.isInitialized) return
        pagerAdapter.setPausedAt(pagerRecyclerView, binding.viewPager.currentItem, paused)
    }

    /**
     * Same slide-out pattern as dismissCommentPanel, for the short-drama comments; without that
     * panel only paging and back state are resynchronised.
     */
    override fun onCloseRequested() {
        val panelBinding = bindingForCallback("feed_panel_close") ?: return
        val panel = childFragmentManager.findFragmentByTag("feed_short_drama_comment_fragment")
        if (panel == null) {
            updateUserInputState()
            return
        }
        (panel as? ShortDramaCommentFragment)?.prepareDismiss()
        val panelView = panel.view
        if (panelView == null) {
            detachCommentPanel(panel)
            return
        }
        panelView.animate()
            .translationY(panelView.height.toFloat())
            .setDuration(220L)
            .withEndAction {
                if (isAdded && bindingForCallback("feed_panel_close", panelBinding) != null) {
                    detachCommentPanel(panel)
                }
            }
            .start()
    }

    /**
     * Null when the key is absent or the value is 0 or less.
     */
    fun Bundle.getPositiveLong(key: String): Long? =
        takeIf { it.containsKey(key) }?.getLong(key)?.takeIf { it > 0L }

    fun reportPlaybackProgress(
        positionMs: Long = videoPlayer.positionMs,
        durationMs: Long = videoPlayer.durationMs,
    ) {
        // Reports only when the current page's item is the loaded video and, for a short drama,
        // also the bound one.
        if (!this::pagerAdapter.isInitialized || !this::pagerRecyclerView.isInitialized) return
        val item = getCurrentFeedItem() ?: return
        if (item.videoKey() != currentVideoKey) return
        if (item.isShortDrama && boundShortDramaItem?.videoKey() != currentVideoKey) return
        pagerAdapter.updateProgressAt(pagerRecyclerView, binding.viewPager.currentItem, positionMs, durationMs)
    }

    // Runs the action on the pager's next frame, only if the tagged binding is still the live one.
    fun postIfBound(tag: String, action: () -> Unit) {
        val tagged = bindingForCallback(tag) ?: return
        tagged.viewPager.post {
            if (bindingForCallback(tag, tagged) != null) action()
        }
    }

    fun saveShortDramaProgress(
        mode: ProgressSaveMode,
        persistImmediately: Boolean,
        positionMs: Long = videoPlayer.positionMs,
        durationMs: Long = videoPlayer.durationMs,
    ) {
        // Skipped after the player was released, and for anything but the bound short drama whose
        // key is loaded.
        if (playerReleased) return
        val item = boundShortDramaItem ?: return
        if (item.videoKey() != currentVideoKey) return
        // A non-positive duration falls back to the item's; negatives are clamped to 0, and a null
        // snapshot saves nothing.
        val resolvedDurationMs = durationMs.takeIf { it > 0L } ?: item.durationMs.toLong()
        item.fromFeedVideoItem()
            .toCachedProgress(positionMs.coerceAtLeast(0L), resolvedDurationMs.coerceAtLeast(0L))
            ?.let { ShortDramaProgressCache.saveProgressAsync(it, mode, persistImmediately) }
    }

    /**
     * Live items go to onLiveItemClicked. A plain video with a missing, unready or expiring url
     * resets its retries and reloads; a blank url or a different loaded video plays the page;
     * otherwise the player's state decides pause or play.
     */
    fun togglePlayback(item: FeedVideoItem) {
        val tagged = bindingForCallback("feed_play_toggle") ?: return
        if (item.isLive) {
            onLiveItemClicked(item)
            return
        }
        if (!this::videoPlayer.isInitialized || !this::pagerAdapter.isInitialized || !this::pagerRecyclerView.isInitialized) return
        val currentItem = tagged.viewPager.currentItem
        if (currentItem < 0 || currentItem >= pagerAdapter.itemCount) return
        if (!item.isShortDrama && (item.playbackStatus != null && item.videoUrl.isBlank() ||
                !isHomePlaybackFeedMode() && !ExpiryChecker.isReady(item.playbackStatus) ||
                ExpiryChecker.isExpiringSoon(item.playUrlExpireAt))
        ) {
            cancelDescriptionAnimations()
            statusRetryCounts.remove(item.id)
            playFeedItem(item, true, forceReload = true)
            return
        }
        if (item.videoUrl.isBlank()) {
            playPageAt(currentItem)
            return
        }
        if (currentVideoKey != item.videoKey()) {
            playPageAt(currentItem)
            return
        }
        when (videoPlayer.state) {
            // Pausing also reports the position, stops the loop, saves a short drama's progress
            // and shows the paused state.
            PlayerState.STARTED -> {
                videoPlayer.pause()
                setPageLoading(false)
                reportPlaybackProgress()
                cancelPendingCallbacks()
                if (item.isShortDrama) {
                    saveShortDramaProgress(ProgressSaveMode.PersistOnly, false)
                }
                setPagePaused(true)
            }
            PlayerState.PAUSED, PlayerState.PREPARED, PlayerState.INITIALIZED -> {
                videoPlayer.play()
                scheduleDelayedRefresh()
                setPagePaused(false)
            }
            else -> playPageAt(currentItem)
        }
    }

    fun updateCommentCount(noteId: String, commentCount: Int) {
        // Only the home feed updates counts here.
        if (!isHomePlaybackFeedMode()) return
        if (!this::pagerAdapter.isInitialized) return
        pagerAdapter.setCommentCountById(noteId, commentCount)
    }

    override fun onCommentCountChanged(noteId: String, commentCount: Int) {
        updateCommentCount(noteId, commentCount)
    }

    // Force-saves the bound short drama's progress once per item.
    fun persistShortDramaProgressOnce(item: FeedVideoItem) {
        // The key is recorded before the snapshot is checked, so an episode is tried once even
        // when its first snapshot does not pass isValidProgress.
        if (!item.isShortDrama || item.videoKey() != currentVideoKey) return
        if (boundShortDramaItem?.videoKey() != currentVideoKey || !forceSavedProgressKeys.add(item.buildItemKey())) return
        val source = item.fromFeedVideoItem()
        val positionMs = videoPlayer.positionMs.coerceAtLeast(0L)
        val durationMs = videoPlayer.durationMs.takeIf { it > 0L } ?: item.durationMs.toLong()
        source.toCachedProgress(positionMs, durationMs)
            ?.takeIf { it.isValidProgress() }
            ?.let { ShortDramaProgressCache.saveProgressAsync(it, ProgressSaveMode.Force, true) }
    }

    fun applyPageScrollEffect(position: Int, positionOffset: Float) {
        if (!this::pagerAdapter.isInitialized || !this::pagerRecyclerView.isInitialized) return
        // Nothing changes at idle; idle is 0 for both RecyclerView and ViewPager2.
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) return
        // Fades up to 65 % over the first quarter of a page: offset 0.1 gives alpha 1 - 0.4 x 0.65
        // = 0.74, and any offset from 0.25 gives 0.35.
        val alpha = 1.0f - (computePageOffset(position, positionOffset) / 0.25f).coerceIn(0.0f, 1.0f) * 0.65f
        pagerAdapter.applyAlphaTo(pagerRecyclerView, alpha, false)
    }

    // ====== 播放器 ======


    /** 标记播放器是否已被主动暂停，此时不再读取快照或恢复播放 */


    // ====== 数据 ======





    // ====== 播放状态快照 ======

    /** 保存的播放快照，恢复进度时作为备选 */





    /**
     * 延迟加载并播放视频，需要时携带可恢复的播放快照
     */
    fun scheduleVideoLoad(
        item: FeedVideoItem,
        preserveProgress: Boolean,
        delayMs: Long,
        resumeAfterAuthFailure: Boolean,
    ) {
        // Skips blank or excluded ids, live items and short dramas, and any call while a load is
        // running.
        if (item.id.isBlank()) {
            return
        }
        if (item.id in excludedIds) {
            return
        }
        if (item.isLive || item.isShortDrama) {
            return
        }
        if (feedLoadJob?.isActive == true) {
            return
        }
        lastItemId = item.id
        // Resume from the player's snapshot when it has a position, else the stored snapshot, else
        // the player's snapshot at 0; all must match the item's key.
        val resumeState = if (preserveProgress) {
            val snapshot = if (::videoPlayer.isInitialized && !commentSyncPaused) videoPlayer.snapshot else null
            val key = item.videoKey()
            snapshot
                ?.takeIf { it.videoKey == key && it.positionMs > 0L }
                ?: playbackState.takeIf { it.videoKey == key }
                ?: snapshot?.takeIf { it.videoKey == key }
        } else {
            null
        }
        feedLoadJob = viewLifecycleOwner.lifecycleScope.launch {
            delay(delayMs)
            startVideoPlayback(item, resumeState, resumeAfterAuthFailure)
        }
    }

    fun setPlaybackSpeed(item: FeedVideoItem, speed: Float) {
        if (!::videoPlayer.isInitialized) return
        // Only the loaded video's speed changes, and only when the player is not IDLE.
        if (item.videoKey() != currentVideoKey) return

        if (videoPlayer.state != PlayerState.IDLE) {
            videoPlayer.setSpeed(speed)
        }
    }

    /**
     * 恢复播放状态：视频播放 + 直播可见回调 + 预取开始。
     */
    fun restorePlayback() {
        // A page that is not visible pauses instead of restoring.
        if (!isVisibleAndResumed()) { pausePlayback(); return }
        if (::videoPlayer.isInitialized && !commentSyncPaused) videoPlayer.resume()
        livePlayerController?.onPageVisible()
        loadFeedItems()
        if (::pagerAdapter.isInitialized) {
            pagerAdapter.clearOverrides(binding.viewPager.currentItem)
            playPageAt(binding.viewPager.currentItem)
        }
        onPageSettled()
        stopVideoPlayback()
        tryStartPrefetch()
    }

    /**
     * 重置播放相关的可变状态（协程、直播控制器及相关字段），不触碰 videoPlayer。
     */
    fun resetPlaybackJobs() {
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
        // pendingScrollTargetId is cleared only once the target is found in the adapter, so an earlier call
        // returns false and can be retried.
        val targetId = pendingScrollTargetId.takeIf { it.isNotBlank() } ?: return false
        if (view == null || !::pagerAdapter.isInitialized) return false
        val targetIndex = indexOfItem(targetId)
        if (targetIndex == -1) return false
        pendingScrollTargetId = ""
        currentIndex = targetIndex
        isEpisodeSheetShown = true
        binding.viewPager.setCurrentItem(targetIndex, false)
        postAfterLayout("feed_target_play") {
            if (!isAdded || view == null) return@postAfterLayout
            val index = indexOfItem(targetId)
            if (index != binding.viewPager.currentItem) return@postAfterLayout
            playPageAt(index)
            refreshPlayback()
        }
        return true
    }

    fun pauseForCommentSync() {
        // The snapshot is synced before the flag is set, because stopVideoPlayer returns early
        // once comment sync is paused.
        if (!::videoPlayer.isInitialized || commentSyncPaused) return
        stopVideoPlayer()
        commentSyncPaused = true
        videoPlayer.pause()
    }

    // ====== 页面与播放的衔接 ======

    /** True while a pulled refresh of the home feed waits for the host's next state. */
    private var refreshPending = false
    var lastErrorMessage: String? = null
    private var episodeRequestCounter = 0
    private var liveHeartbeatIntervalSec = 30L

    /** Passed to the live room with the handed-over player. */
    private val livePlayerType = LIVE_PLAYER_TYPE_FEED_PREVIEW
    /**
     * Tags passed to the live room when the player is handed over.
     */
    private val currentTag: String get() = getPageTag()
    private val previousTag: String get() = (parentFragment as? BaseFragment<*, *>)?.getPageTag().orEmpty()
    private val skipIntervalSec: Long get() = liveHeartbeatIntervalSec

    /**
     * Returns refreshPending, which setPlaying sets.
     */
    fun isPlaying(): Boolean = refreshPending

    fun setPlaying(pending: Boolean) {
        refreshPending = pending
    }

    /**
     * Renamed on the JVM so it does not clash with the setter generated for the property of the
     * same name.
     */
    @JvmName("updatePlaybackPositionMs")
    fun setPlaybackPositionMs(value: Long) {
        playbackPositionMs = value
    }

    /**
     * Renamed on the JVM so it does not clash with the setter generated for the property of the
     * same name.
     */
    @JvmName("updateScrollState")
    fun setScrollState(state: Int) {
        scrollState = state
    }

    /**
     * Renamed on the JVM so it does not clash with the setter generated for the property of the
     * same name.
     */
    @JvmName("updatePendingPageIndex")
    fun setPendingPageIndex(index: Int) {
        pendingPageIndex = index
    }

    /** Stops the current video before the pages are rebound; true starts the current page again. */
    fun updatePlayback(playWhenReady: Boolean) {
        if (playWhenReady) {
            refreshPlayback()
            return
        }
        // Only pauses a player that is not IDLE.
        if (::videoPlayer.isInitialized && videoPlayer.state != PlayerState.IDLE) videoPlayer.pause()
    }

    fun refreshPlayback() {
        if (view == null || !::pagerAdapter.isInitialized) return
        playPageAt(binding.viewPager.currentItem)
    }

    /** Runs [action] now when the view of [tag]'s operation is still there. */
    fun runWhenAttached(tag: String, action: () -> Unit) {
        // Runs synchronously; unlike postIfBound, nothing is deferred.
        if (bindingForCallback(tag) != null) action()
    }

    /** Runs [action] after the pager's next layout, only while the same view is shown. */
    fun postAfterLayout(tag: String, action: () -> Unit) {
        val tagged = bindingForCallback(tag) ?: return
        tagged.viewPager.post { if (bindingForCallback(tag, tagged) != null) action() }
    }

    /** Page-specific setup once a page is selected: prefetching, paging on and the initial panel. */
    fun setUpSelectedPage(position: Int) {
        selectPosition(position)
        viewModel.loadMoreIfNeeded(position)
        openCommentPanelIfRequested()
    }

    private fun getCurrentItemKeyValue(): String = currentVideoKey

    private fun onPositionUpdated(positionMs: Long, durationMs: Long) {
        reportPlaybackProgress(positionMs, durationMs)
    }

    /** After the short pause of [scheduleRefresh], the drama record number hides again. */
    fun onPauseRequested() {
        if (!::pagerAdapter.isInitialized || !::pagerRecyclerView.isInitialized) return
        pagerAdapter.setDramaRecordVisibility(pagerRecyclerView, visible = false)
    }

    /**
     * Alias kept for callers that hide the page.
     */
    fun onHideRequested() = resetPlaybackState()

    /** The shown video was removed: outside the home feed the page closes. */
    fun leaveAfterRemoval() {
        // In the home feed the page stays so the next item can show.
        if (!isHomePlaybackFeedMode()) navigateUp()
    }

    /** Hides the video surface while nothing is rendered, so the cover stays visible. */
    fun onVisibilityChanged(hidden: Boolean) {
        if (::playerDisplayView.isInitialized) playerDisplayView.alpha = if (hidden) 0f else 1f
    }

    private fun onShowRequested() = setPagePaused(false)

    private fun onResetRequested() = cancelPendingCallbacks()

    /** The video plays: the progress loop runs and the view is reported. */
    private fun resumePlayback() {
        scheduleDelayedRefresh()
        resumeIfPlaying()
    }

    /** On the first frame, a page that asked to move on (auto play of the next) moves on. */
    private fun shouldAutoAdvance(): Boolean = autoPlayPending && !autoAdvanceBlocked && isHomePlaybackFeedMode()

    /**
     * Moves only when a next page exists; loading is cleared either way.
     */
    private fun advanceToNext() {
        autoPlayPending = false
        val next = binding.viewPager.currentItem + 1
        if (next < pagerAdapter.itemCount) binding.viewPager.setCurrentItem(next, true)
        setPageLoading(false)
    }

    /** Plays [item] again after fetching its play info (a new url when the old one expired). */
    fun playFeedItem(item: FeedVideoItem, preserveProgress: Boolean, forceReload: Boolean = false) {
        scheduleVideoLoad(item, preserveProgress, 0L, forceReload)
    }

    /**
     * Forwards jumpForward as preserveProgress and flag as forceReload.
     */
    private fun loadFeedItem(item: FeedVideoItem, jumpForward: Boolean, flag: Boolean) {
        playFeedItem(item, preserveProgress = jumpForward, forceReload = flag)
    }

    private suspend fun startVideoPlayback(
        item: FeedVideoItem,
        resumeState: VideoPlayerManager.PlayerSnapshot?,
        forceReload: Boolean,
    ) {
        // A forced reload starts the status retries over.
        if (forceReload) statusRetryCounts.remove(item.id)
        // This load is the refresh session; the page plays the refreshed item as the view model hands it on.
        sessionJob = coroutineContext[Job]
        lastRoomId = item.id
        refreshPlayInfoTask(0L, item, resumeState, forceReload)
    }

    private fun scheduleDelayedPlayRetry(item: FeedVideoItem, delayMillis: Long) {
        pendingJob?.cancel()
        pendingJob = viewLifecycleOwner.lifecycleScope.launch {
            delay(delayMillis)
            // Retries only while the item is still on the current page.
            if (getCurrentFeedItem()?.id == item.id) playFeedItem(item, preserveProgress = true, forceReload = true)
        }
    }

    /** Waits for the page view of [position] and binds the player again (see [schedulePlaybackRetry]). */
    private fun scheduleRetry(position: Int, videoKey: String) {
        // The item id is the first segment of the video key.
        val itemId = videoKey.substringBefore(':')
        schedulePlaybackRetry(position, itemId)
    }

    // ---- 短剧选集 ----

    private fun episodeRequestToken(): Int = episodeRequestCounter

    /**
     * Playable means a non-blank url and a positive episode id.
     */
    private fun isEpisodePlayable(episode: DramaEpisodeVO): Boolean =
        !episode.videoUrl.isNullOrBlank() && (episode.id ?: 0L) > 0L

    private fun showEpisodeLoading(loading: Boolean) = setPageLoading(loading)

    /** Puts the loaded episode on the page of [position] and plays it there. */
    private fun bindEpisode(position: Int, pageItem: FeedVideoItem, episode: ShortDramaItem) {
        // Incrementing the counter makes any episode load still in flight stale.
        episodeRequestCounter++
        bumpRequestCounter()
        playDramaEpisode(position, pageItem, episode)
    }

    /** The episode [episodeNo] of the drama, or null when it cannot be loaded. */
    private suspend fun loadEpisode(dramaId: Long, episodeNo: Int): DramaEpisodeVO? = try {
        // Only an entry whose episode number equals the requested one is used; failures are logged
        // and give null, while cancellation is rethrown.
        DramaRepository.getEpisodes(dramaId, episodeNo, 1).firstOrNull { it.episodeNo == episodeNo }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        CrashLogger.error("FeedDetailFragment", "load drama episode failed", e)
        null
    }

    // ---- 直播预览 ----

    internal fun canAutoPlay(): Boolean = isVisibleAndResumed() && !autoAdvanceBlocked

    internal fun currentFeedItem(): FeedVideoItem? = getCurrentFeedItem()

    internal fun itemKey(item: FeedVideoItem): String = item.videoKey()

    /** Joins the live room of [item] as a feed viewer and starts its preview in [controller]. */
    private suspend fun enterLiveRoom(item: FeedVideoItem, controller: LivePlayerController) {
        try {
            val joined = LiveRepository.joinRoom(item.id, LiveWatchScene.FEED)
            // When the page moved on during the join, the new session is left again and nothing
            // changes.
            if (livePlayerController !== controller || liveItemId != item.id) {
                LiveRepository.leaveRoomInBackground(item.id, joined.sessionId)
                return
            }
            entryRoomId = joined.sessionId
            liveRoomId = item.id
            livePlayKey = joined.sessionId
            livePlayer = controller
            liveHeartbeatIntervalSec = joined.heartbeatIntervalSeconds
            // Set before the surface is attached so attachLiveToPage passes clearVideoOnly as
            // false for a running preview.
            dataLoading = true
            controller.play(joined.play.preferredPlayUrl())
            attachLiveToPage(binding.viewPager.currentItem)
            startLiveHeartbeat()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            CrashLogger.error("FeedDetailFragment", "join live room from feed failed", e)
            if (liveItemId == item.id) setPageLoading(false)
        }
    }

    /** The preview's first frame ends the page's loading; its errors end the preview. */
    private suspend fun collectLivePlayer(controller: LivePlayerController) {
        // coroutineScope keeps both collectors inside the repeatOnLifecycle block, so both stop
        // with the view.
        coroutineScope {
            launch { controller.firstFrames.collect { setPageLoading(false) } }
            launch {
                controller.errors.collect { message ->
                    CrashLogger.warn("FeedDetailFragment", "live preview error: $message")
                    setPageLoading(false)
                }
            }
        }
    }

    /** The live room took the preview player over; this page lets go of it without releasing it. */
    private fun onReturnToLiveRoom() {
        heartbeatJob?.cancel()
        heartbeatJob = null
        livePlayer = null
        livePlayerController = null
        liveItemId = ""
        entryRoomId = ""
        dataLoading = false
    }

    /**
     * Renamed on the JVM so it does not clash with the accessor generated for the property of the
     * same name.
     */
    @JvmName("skipIntervalSeconds")
    fun getSkipIntervalSec(): Long = liveHeartbeatIntervalSec

    fun getLiveItemId(): String = liveItemId

    /**
     * Returns entryRoomId, the session id from the feed join, which the heartbeat sends.
     */
    fun getShortDramaId(): String = entryRoomId

    suspend fun loadRoomAsync(roomId: String, sessionId: String): LiveViewerHeartbeatVO =
        fetchViewerHeartbeat(roomId, sessionId)

    fun handleHeartbeat(heartbeat: LiveViewerHeartbeatVO): Boolean = isLiveStateJoinable(heartbeat)

    fun onLeaveRequested() {
        releaseResources()
        setPageLoading(false)
    }

    fun resetControls() {
        // Syncs the visible holders with the adapter.
        if (::pagerAdapter.isInitialized && ::pagerRecyclerView.isInitialized) pagerAdapter.syncVisibleHolders(pagerRecyclerView)
    }

    // ---- 面板 ----

    private fun onDescriptionDialogShown(panel: View?) = onPanelChanged(panel)

    private fun showContentDialog(content: View, draggable: Boolean, onDismiss: () -> Unit): Dialog? =
        showBottomContentDialog(content, onDismiss = onDismiss)

    /** Follows the activity's system bar insets while the view is started. */
    private fun observeSystemBarInsets(onChanged: (insets.WindowInsets) -> Unit) {
        // Nothing is observed when the activity is not an ImeStateProvider.
        val provider = activity as? ImeStateProvider ?: return
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                provider.systemBarsFlow.collect(onChanged)
            }
        }
    }

    private fun onItemBound(position: Int, item: FeedVideoItem) {
        // Records the current page's item as exposed once.
        if (position == binding.viewPager.currentItem && item.id !in exposedItemIds) exposedItemIds += item.id
    }

    private fun onItemUpdated(position: Int, item: FeedVideoItem) {
        // Keeps the current page's short drama for progress saves and reports.
        if (position == binding.viewPager.currentItem && item.isShortDrama) boundShortDramaItem = item
    }

    /** Closes every panel without animation (the view is going away). */
    private fun dismissPanelsOnLeave() {
        // Skipped without a view or after the state is saved, since committing then would throw.
        if (view == null || childFragmentManager.isStateSaved) return
        dismissPanels()
    }

    private fun FeedSource.isSupportedSource(): Boolean = isPlaybackFeedSource()

    // ====== Companion：参数工厂 ======

    companion object ArgsFactory {
        // Bind retries per page and item in schedulePlaybackRetry.
        private const val RETRY_COUNT = 12
        private const val LIVE_PLAYER_TYPE_FEED_PREVIEW = 1


        fun newInstance(): FeedDetailFragment = FeedDetailFragment().apply {
            arguments = createHomePlaybackArgs()
        }

        fun newInstanceWithVideoTab(): FeedDetailFragment = FeedDetailFragment().apply {
            arguments = createHomePlaybackArgs().apply {
                putString("arg_home_playback_tab", "video")
            }
        }

        // Home feed bundles always report more pages and the HOME_PLAYBACK source.
        fun createHomePlaybackArgs(showBackButton: Boolean = false): Bundle = Bundle().apply {
            putBoolean("arg_home_playback_feed_mode", true)
            putBoolean("arg_show_back", showBackButton)
            putString("arg_source", "HOME_PLAYBACK")
            putBoolean("arg_has_more", true)
        }

        // A single-note bundle; the followed flag and comment ids are stored only when given, and
        // the ids only when positive, so readers can tell absence apart.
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
            isFollowed?.let { putBoolean("arg_is_followed", it) }
            putBoolean("arg_open_comment_panel", openCommentPanel)
            putString("arg_content_detail_entry_source", entrySource.name)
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
            // Ids are trimmed, blanks dropped and duplicates removed before indexing; the index is
            // clamped, so 3 ids with index 7 gives 2, index -1 gives 0, and an empty list gives 0
            // with an empty note id.
            val ids = noteIds.map(String::trim).filter(String::isNotBlank).distinct()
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
            // Keeps posts with a positive numeric id and audit status 1, once each; a selected id
            // not among them gives index -1, which createFeedListArgs clamps to 0.
            val filtered = items.filter {
                (it.id.toLongOrNull() ?: 0L) > 0L && it.auditStatus == 1
            }.distinctBy { it.id }
            val ids = ArrayList(filtered.map { it.id })
            val selectedIndex = filtered.indexOfFirst { it.id == selectedId }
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
                // Cover urls are keyed by post id for loadFeedItems to map onto the ids.
                putBundle("arg_feed_cover_urls", Bundle().apply {
                    filtered.forEach { putString(it.id, it.imageUrl) }
                })
                filtered.find { it.id == selectedId }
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
            // Keeps content blocks with a positive numeric note id, once each; the selected index
            // is clamped the same way.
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

// ==================== 直播心跳 ====================

fun FeedDetailFragment.startLiveHeartbeat() {
    // Any earlier heartbeat loop is cancelled so only one runs.
    heartbeatJob?.cancel()
    heartbeatJob = viewLifecycleOwner.lifecycleScope.launch {
        // The interval is at least 5 s: a room interval of 3 gives 5000 ms, and 30 gives 30000 ms.
        val intervalMs = getSkipIntervalSec().coerceAtLeast(5L) * 1000L
        while (isActive) {
            delay(intervalMs)
            // The loop ends once the live item or session id has been cleared, as releaseResources
            // and onReturnToLiveRoom do.
            val liveItemId = getLiveItemId().takeIf { it.isNotBlank() } ?: break
            val shortDramaId = getShortDramaId().takeIf { it.isNotBlank() } ?: break
            // 心跳失败时查询直播状态，已结束则离开，然后继续下一轮心跳
            val successHeartbeat = runCatching {
                loadRoomAsync(liveItemId, shortDramaId)
            }.getOrElse { error ->
                if (error is CancellationException) throw error
                CrashLogger.error("live feed heartbeat failed twice", error)
                // After two failed heartbeats the room status is checked; a terminal status leaves
                // the room, which clears the ids so the next round breaks. Otherwise the loop
                // continues.
                val statusAfterFailure = runCatching {
                    LiveRepository.fetchLiveStatus(liveItemId).status
                }.getOrElse { statusError ->
                    if (statusError is CancellationException) throw statusError
                    CrashLogger.error("query live feed status after heartbeat failure failed", statusError)
                    null
                }
                if (statusAfterFailure?.isTerminal == true) {
                    onLeaveRequested()
                }
                null
            } ?: continue
            // A reply whose status is not joinable leaves the room and ends the loop.
            if (!handleHeartbeat(successHeartbeat)) {
                onLeaveRequested()
                break
            }
        }
    }
}

fun FeedDetailFragment.tryStartPrefetch() {
    // Only in the home feed and only when no prefetch is pending.
    if (!isHomePlaybackFeedMode() || autoPlayPending) return
    val state = viewModel.uiState.value
    // Needs a loaded state that is empty or forced to refresh, paging on and the page visible and
    // resumed.
    if (!state.hasLoaded || (state.items.isNotEmpty() && !forceRefresh) || pagerAdapter == null || pagerRecyclerView == null || !binding.viewPager.isUserInputEnabled || !isVisibleAndResumed()) return

    // Turns on one offscreen page and item prefetch, then marks the prefetch pending before asking
    // the listener to refresh.
    binding.viewPager.offscreenPageLimit = 1
    pagerRecyclerView?.layoutManager?.isItemPrefetchEnabled = true
    autoPlayPending = true
    detailListener?.onRefresh()
}

fun FeedDetailFragment.scheduleDelayedRefresh() {
    if (pagerAdapter == null || pagerRecyclerView == null || view == null) return
    // Removing the task before posting keeps one 300 ms loop; the frame driver is started with it.
    backPressedCallbackHolder.start()
    binding.viewPager.removeCallbacks(delayedRefreshTask)
    binding.viewPager.postDelayed(delayedRefreshTask, 300L)
}

fun FeedDetailFragment.startFlowCollectors() {
    viewLifecycleOwner.lifecycleScope.launch {
        // Every collector runs only while the view is started and restarts when it starts again.
        viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            launch { ViewStateLauncher(this@startFlowCollectors).run() }
            launch { EventLauncher(this@startFlowCollectors).run() }
            // In the home feed the host's list drives this page's list.
            val host = parentHistoryViewModel()
            // Only in the home feed with a host does the host's list drive this page.
            if (isHomePlaybackFeedMode() && host != null) launch { PageLauncher(host, this@startFlowCollectors).run() }
        }
    }
    viewLifecycleOwner.lifecycleScope.launch {
        viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            // Each view model state change tries the prefetch again.
            viewModel.uiState.collect { tryStartPrefetch() }
        }
    }
    viewLifecycleOwner.lifecycleScope.launch {
        viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            // Keeps playbackState equal to the player's latest state.
            videoPlayer.playbackStates.collect { playbackState = it }
        }
    }
    if (isHomePlaybackFeedMode()) {
        val parentHost = parentHistoryViewModel() ?: return
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Each host state change restarts the progress loop.
                parentHost.uiState.collect { scheduleDelayedRefresh() }
            }
        }
    }
}

/**
 * 绑定视频项到页面。
 * 短剧页和普通 feed 共用，只是是否恢复播放位置等行为不同。
 */
fun FeedDetailFragment.bindVideoItem(position: Int, item: FeedVideoItem, videoKey: String) {
    val adapter = pagerAdapter!!
    adapter.setFirstFrameRenderedAt(pagerRecyclerView!!, position, false)

    // A snapshot for the same key resumes from its position and play state.
    val currentSnapshot = playbackState.takeIf { it.videoKey == videoKey }

    // The key is set before the progress report, since reportPlaybackProgress checks it.
    currentVideoKey = videoKey
    currentPosition = position
    currentItem = if (item.isShortDrama) item else null

    // A short drama becomes the pending video and starts from its saved progress; other videos
    // clear pending state, show the drama record and start from 0 unless a snapshot exists.
    if (item.isShortDrama) {
        setPendingVideo(position, videoKey)
        reportPlaybackProgress(currentSnapshot?.positionMs ?: item.progressMs.toLong(), item.durationMs.toLong())
    } else {
        clearPendingState()
        adapter.setDramaRecordVisibility(pagerRecyclerView!!, true)
        reportPlaybackProgress(currentSnapshot?.positionMs ?: 0L, item.durationMs.toLong())
    }

    // In the home feed the host is told which item plays.
    if (isHomePlaybackFeedMode()) {
        parentHistoryViewModel()?.selectItem(item.id)
    }
    setPageLoading(true)
    videoPlayer.setPlayerForwarder(object : VideoPlayerManager.Forwarder {
        override fun transferPlayer(videoKeys: String, playerView: PlaybackDisplayView) {
            // The view is handed over only while this key is still the loaded one.
            if (videoKey == this@bindVideoItem.currentVideoKey) {
                this@bindVideoItem.playerDisplayView = playerView
                this@bindVideoItem.pagerAdapter!!.setDramaRecordPlayer(
                    this@bindVideoItem.pagerRecyclerView!!,
                    this@bindVideoItem.currentPosition,
                    playerView,
                    videoKey,
                    item
                )
            }
        }
    })
    videoPlayer.loadVideo(
        url = item.videoUrl,
        key = videoKey,
        videoWidth = item.width,
        videoHeight = item.height
    )
    // Without a snapshot the video plays from 0.
    videoPlayer.play(currentSnapshot?.playWhenReady ?: true, currentSnapshot?.positionMs ?: 0L)
}

fun FeedDetailFragment.onPageSettled() {
    // Runs only at idle on a visible, unblocked page.
    if (autoAdvanceBlocked || !isVisibleAndResumed() || scrollState != RecyclerView.SCROLL_STATE_IDLE || pagerAdapter == null) return
    resetControls()
    val index = binding.viewPager.currentItem
    // Out-of-range indexes stop after the holders are synced; in range, more items are loaded if
    // needed and the page's follow state is requested.
    if (index < 0 || index >= pagerAdapter!!.itemCount) return
    viewModel.loadMoreIfNeeded(index)
    val item = pagerAdapter!!.getItem(index) as FeedVideoItem
    requestContentComments(item.id)
}
