package com.dx.show.ui.fragments

import android.os.Bundle
import android.widget.PopupWindow
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.ui.common.FeedActionListener
import app.ui.common.FeedItemHandler
import app.ui.common.ShareHandler
import com.dx.show.app.adapter.FeedVideoPagerAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.core.util.DramaItemMapper
import com.dx.show.app.core.util.PlayerState
import com.dx.show.app.core.util.VideoPlayer
import com.dx.show.app.data.repository.LiveRepository
import com.dx.show.app.data.repository.ProgressSaveMode
import com.dx.show.app.live.LivePlayerController
import com.dx.show.app.model.FeedVideoItem
import com.dx.show.app.viewmodel.FeedDetailViewModel
import com.dx.show.databinding.FragmentFeedDetailBinding
import com.dx.show.ui.fragments.home.ShortDramaCommentFragment
import com.dx.show.ui.widgets.FrameDriver
import com.dx.show.ui.widgets.PanelListener
import com.dx.show.ui.widgets.PlaybackDescriptionDialog
import com.dx.show.ui.widgets.PlaybackDisplayView
import com.dx.show.ui.widgets.SharedElementTransition
import app.model.ShortDramaItem
import app.episodes.EpisodeSheetController
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.ui.LoadingDialogHelper
import app.ui.state.NavigationBarStyle

class FeedDetailFragment : BaseFragment<FeedDetailViewModel, FragmentFeedDetailBinding>(),
    FeedActionListener, ShareHandler, FeedItemHandler, ShortDramaCommentFragment.ParentCallback, PanelListener {

    /** 当前正在播放的视频 */
    private var currentItem: FeedVideoItem? = null
    /** 当前直播条目 Id */
    private var liveItemId: String = ""
    private var progressPersisted: Boolean = false
    private var livePlayerController: LivePlayerController? = null
    private var autoPlayEnabled: Boolean = false
    private var dataLoading: Boolean = false
    private var heartbeatJob: Job? = null
    private var commentJob: Job? = null
    private var autoScrollJob: Job? = null
    private var enterLiveJob: Job? = null

    /** 视频播放器 */
    private lateinit var videoPlayer: VideoPlayer
    private var autoAdvanceBlocked: Boolean = false
    private var commentSyncPaused: Boolean = false
    private var initialCommentPanelOpened: Boolean = false

    private lateinit var playerDisplayView: PlaybackDisplayView
    private var sharePanelClosePending: Boolean = false
    /** viewPager 适配器 */
    private lateinit var pagerAdapter: FeedVideoPagerAdapter
    private var menuPopup: PopupWindow? = null
    private lateinit var pagerRecyclerView: RecyclerView
    private lateinit var episodeSheetController: EpisodeSheetController
    private lateinit var descriptionDialog: PlaybackDescriptionDialog
    private lateinit var panelVideoController: SharedElementTransition
    /** 暂停前播放器是否处于播放状态 */
    private var isSwitching: Boolean = false
    private var pendingPosition: Int = 0
    private var isSeeking: Boolean = false
    private val loadingState = NavigationBarStyle.create(false)
    private var playbackState: VideoPlayer.PlayerSnapshot = VideoPlayer.PlayerSnapshot()
    private var currentVideoKey: String = ""
    private var currentPageIndex: Int = -1
    private var currentItemKey: String = ""
    private var currentItemId: String = ""
    private var currentPosition: Int = -1
    /** 进入的直播房间 */
    private var entryRoomId: String = ""
    private var carriedUrl: String = ""
    private var carriedTitle: String = ""
    private var carriedCover: String = ""
    private var carriedSource: String = ""

    private lateinit var backPressedCallbackHolder: FrameDriver
    private lateinit var delayedRefreshTask: DelayedRefreshTask
    /** 监听 viewPager 页面变化 */
    private lateinit var pageChangeCallback: ViewPager2.OnPageChangeCallback
    private lateinit var childAttachStateChangeListener: RecyclerView.OnChildAttachStateChangeListener

    // ---- 视频播放层 ----

    private fun resetPlaybackState() {
        // Progress is saved while the outgoing item's fields are still set; they are reset right
        // after.
        savePlaybackProgress(ProgressSaveMode.PersistOnly, false)
        cancelPendingCallbacks()
        currentItem = null
        currentVideoKey = ""
        pendingPosition = 0
        currentPageIndex = -1
        currentItemKey = ""
        currentPosition = -1
        // This can run before the player, adapter or pager view are set up. Reading an unset
        // lateinit property would throw.
        if (::videoPlayer.isInitialized && ::pagerAdapter.isInitialized && ::pagerRecyclerView.isInitialized) {
            // An idle player is neither paused nor stopped.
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
    override fun onDismiss2() {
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
                // The end action runs after the 220 ms slide. By then the fragment may be detached
                // or its binding replaced, so the panel is detached only if the same binding is
                // still current.
                if (isAdded && bindingForCallback("feed_panel_close", dismissedBinding) != null) {
                    detachCommentFragment(commentFragment)
                }
            }
            .start()
    }

    fun requestContentComments(contentId: String) {
        // Comments are requested only when auto-play is enabled in home feed mode.
        if (autoPlayEnabled && isHomePlaybackFeedMode()) viewModel.requestComments(contentId)
    }

    /**
     * Cancels the live jobs, releases the live player and leaves the live room when both ids were set.
     */
    private fun releaseResources() {
        // While auto-advance is blocked nothing is released, so the live controller, jobs and room
        // ids stay as they are.
        if (autoAdvanceBlocked) return

        // cancel() returns Unit, so the field is nulled whenever a job was present.
        enterLiveJob?.cancel()?.also { enterLiveJob = null }
        commentJob?.cancel()?.also { commentJob = null }
        autoScrollJob?.cancel()?.also { autoScrollJob = null }
        setItemLoading(false)
        heartbeatJob?.cancel()?.also { heartbeatJob = null }
        // The ids are copied before they are cleared below, so leaving the room uses the outgoing
        // values. A second call finds them blank and does not leave again.
        val releasingLiveId = liveItemId
        // The room is left only when both the live item id and the room id were set.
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

    private fun pausePlayback() {
        viewModel.pauseUpdates()
        viewModel.stopUpdates()
        cancelDescriptionAnimations()
        cancelPendingLiveJob()
        releaseResources()
        // Live resources are released above even when the player is missing or comment sync is
        // paused; only the video stop is skipped.
        if (!::videoPlayer.isInitialized || commentSyncPaused) return
        savePlaybackProgress(ProgressSaveMode.PersistOnly, false)
        cancelPendingCallbacks()
        stopVideoPlayer()
        videoPlayer.keepPosition()
    }

    /**
     * Saves the progress of the previous video when another one is selected, then stops the player.
     */
    private fun switchToItem(item: FeedVideoItem) {
        val currentKey = currentItem?.let { it.buildVideoKey() }
        // Progress is saved only when moving to a different video key. The same video, or no
        // current item, just stops the player.
        if (currentKey != null && currentKey != item.buildVideoKey()) {
            savePlaybackProgress(ProgressSaveMode.PersistOnly, false)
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
        // A blank drama id falls back to the item id.
        val resolvedShowId = resolved.dramaId.ifBlank { resolved.id }
        // A blank selection id matches any short drama on the current page.
        if (item.id.isNotBlank() && resolvedShowId != item.id) return false
        if (item.videoUrl.isNotBlank() && item.episodeVideoId > 0L) {
            // The episode already carries a playable stream, so it is played in place.
            bumpRequestCounter()
            playDramaEpisode(position, resolved, item)
        } else {
            // A non-positive episode number falls back to the page item's episode.
            val episode = item.currentEpisode.takeIf { it > 0 } ?: resolved.episodeNo
            openEpisode(item, episode, null)
        }
        return true
    }

    private fun pauseIfStarted() {
        if (!::videoPlayer.isInitialized) return
        // This is read before the player is stopped below.
        isSwitching = videoPlayer.state == PlayerState.STARTED
        if (videoPlayer.state != PlayerState.IDLE) {
            savePlaybackProgress(ProgressSaveMode.PersistOnly, false)
            cancelPendingCallbacks()
            stopVideoPlayer()
            videoPlayer.keepPosition()
        }
    }

    private fun cancelPendingCallbacks() {
        backPressedCallbackHolder.stopAnimation()
        // Without a view there is no binding, but the back-press animation is still stopped.
        if (view == null) return
        requireBinding().viewPager.removeCallbacks(delayedRefreshTask)
    }

    override fun getFeedKey(): String = getFeedKeyValue()

    override fun getNavStyle(): NavigationBarStyle = loadingState

    fun bindFeedItem(position: Int, item: FeedVideoItem) {
        resetPlaybackState()
        // The same live item keeps its controller and is only attached to the page again.
        if (liveItemId == item.id && livePlayerController != null) {
            attachLiveToPage(position)
            return
        }
        // The previous live item is released before the new id is stored. Otherwise its room could
        // not be left.
        releaseResources()
        liveItemId = item.id
        dataLoading = false
        autoAdvanceBlocked = false
        val controller = LivePlayerController(requireContext()).also{ livePlayerController = it }
        // The controller is told it is visible only while the fragment is visible and resumed.
        if (isVisibleAndResumed()) {
            controller.onPageVisible()
        }

        attachLiveToPage(position)
        // Collection restarts each time the view reaches STARTED. The job is kept so
        // releaseResources can cancel it.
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
        // The copy blanks the page's stream url, video id and size, so the merged item does not
        // take them from the previous episode.
        val item = DramaItemMapper.mergeToFeedVideoItem(
            dramaItem,
            fallbackItem.copy(
                currentEpisode = dramaItem.currentEpisode,
                videoUrl = "",
                episodeVideoId = 0L,
                streamUrl = "",
                videoWidth = 0,
                videoHeight = 0,
            ),
        )
        hideEpisodeSheet()
        viewModel.updateItem(item)
        pagerAdapter.replaceItem(position, item) {
            // The replace callback can arrive after the view is gone.
            if (!isAdded || view == null) return@replaceItem
            // The page is rebound only if the user is still on it.
            if (requireBinding().viewPager.currentItem == position) onPageScrolled2(position)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On first creation there is no bundle, so the flag starts false.
        sharePanelClosePending = savedInstanceState?.getBoolean("state_share_panel_close_pending") ?: false
    }

    override fun onDestroy() {
        playbackState = VideoPlayer.PlayerSnapshot()
        super.onDestroy()
    }

    override fun onDestroyView() {
        childFragmentManager.findFragmentByTag("feed_share_fragment")?.view?.apply {
            animate()?.withEndAction(null)?.cancel()
        }
        viewModel.pauseUpdates()
        viewModel.stopUpdates()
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
        clearShareState()
        cancelPendingCallbacks()
        // The page callback and child listener are removed with the view, so they are not called
        // on a destroyed binding.
        requireBinding().viewPager.unregisterOnPageChangeCallback(pageChangeCallback)
        pagerRecyclerView.removeOnChildAttachStateChangeListener(childAttachStateChangeListener)
        if (::playerDisplayView.isInitialized) {
            pagerAdapter.detachDisplayView(playerDisplayView)
        }
        isSwitching = false
        dismissPanels2()
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // This can be called while no view lifecycle exists. Playback is only touched once the
        // view is at least CREATED.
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
        // pausePlayback repeats the release; the second pass finds the fields already cleared.
        releaseResources()
        if (::pagerAdapter.isInitialized && ::pagerRecyclerView.isInitialized) {
            pagerAdapter.pauseVisibleHolders(pagerRecyclerView)
        }
        pausePlayback()
        cancelPendingCallbacks()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        dismissShareFragment()
        // Both flags are reset before restorePlayback runs.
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
        dismissPanels2()
        cancelPendingCallbacks()
        super.onStop()
    }
}
