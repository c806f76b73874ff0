package com.dx.show.ui.fragments

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.dx.show.app.adapter.FeedVideoPagerAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.core.util.DramaTextFormatter
import com.dx.show.app.core.util.PlayerState
import com.dx.show.app.core.util.VideoPlayer2
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.model.entities.LiveRoomStatus
import com.dx.show.app.data.repository.LiveRoomRepository
import com.dx.show.app.data.repository.ProgressSaveMode
import com.dx.show.app.live.BannedNoticeUtils
import com.dx.show.app.model.FeedVideoItem
import com.dx.show.app.viewmodel.FeedDetailViewModel
import com.dx.show.app.viewmodel.HistoryViewModel
import com.dx.show.databinding.FragmentFeedDetailBinding
import com.dx.show.ui.fragments.home.ShortDramaCommentFragment
import com.dx.show.ui.widgets.PanelListener
import com.dx.show.ui.widgets.PlaybackDisplayView
import app.episodes.EpisodeSheetController
import app.ui.common.FeedActionListener
import app.ui.common.FeedItemHandler
import app.ui.common.FeedVideoFilter
import app.ui.common.Refreshable
import app.ui.common.ShareHandler
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.logging.CrashLogger
import app.ui.state.NavigationBarStyle
import app.toast.ToastHelper

// This excerpt is the middle section of FeedDetailFragment. It covers the share panel,
// the episode sheet, the feed item state and the join-failure handling.
// Used here, declared in other parts:
//   val backPressedCallback: OnBackPressedCallback
//   private fun detachShareFragment(shareFragment: Fragment)
//   private fun findParentFeedHost(): HistoryViewModel?
//   fun releasePlayer(mode: ProgressSaveMode, keepPosition: Boolean, ...)
//   override fun onPanelChanged(panel: View?)
//   fun hasOpenSheet(): Boolean
//   fun dismissPanels()
//   fun isHomePlaybackFeedMode(): Boolean
//   fun showCommentFragment(noteId: String, commentCount: Int, likeCount: Int, browseCount: Int, targetCommentId: Long?, replyToCommentId: Long?)
//   fun showShareSheet(item: FeedVideoItem)
//   fun showShortDramaComments(item: FeedVideoItem)
//   fun tryStartPrefetch()
//   fun releaseResources()
//   fun cancelPendingCallbacks()
//   fun setItemLoading(loading: Boolean)
//   fun Bundle.getPositiveLong(key: String): Long?
class FeedDetailFragment : BaseFragment<FeedDetailViewModel, FragmentFeedDetailBinding>(),
    FeedActionListener,
    ShareHandler,
    FeedItemHandler,
    ShortDramaCommentFragment.ParentCallback,
    PanelListener {

    var detailListener: Refreshable? = null
    var prefetchStartedByJoin: Boolean = false
    var currentItem: FeedVideoItem? = null
    var autoPlayEnabled: Boolean = false
    var currentPlayItemKey: String? = null
    var pendingLoadJob: Job? = null
    var lastSelectedItemId: String? = null
    var isPendingJoinStarted: Boolean = false
    var pendingJoinJob: Job? = null
    lateinit var videoPlayer: VideoPlayer2
    lateinit var playerDisplayView: PlaybackDisplayView
    var isSharePanelClosing = false
    lateinit var pagerAdapter: FeedVideoPagerAdapter
    lateinit var episodeSheetController: EpisodeSheetController
    var isEpisodeSheetShown: Boolean = false
    var isRefreshable: Boolean = false
    var pendingBlacklistLoadCount = 0
    var itemListener: FeedVideoFilter? = null
    val loadingState = NavigationBarStyle.of(false)
    var currentVideoKey: String = ""
    var currentSeriesId: String = ""
    var feedItems: List<FeedVideoItem> = emptyList()
    var episodeIndexMap: Map<String, Int> = emptyMap()
    var pendingPagerTargetPosition: Int = RecyclerView.NO_POSITION
    var pendingVideoKey: String = ""
    var pendingFeedLiveRoomId: String = ""
    var pendingFeedVideoUrl: String = ""
    var currentPosition = RecyclerView.NO_POSITION
    var currentFeedLiveRoomId: String = ""
    val exposedItemIds = mutableSetOf<String>()
    var pendingJoinRetryItemId: String = ""
    var pendingJoinRetryDramaId: String = ""
    val hideJoinOverlay: Runnable = Runnable { setItemLoading(false) }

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

    fun cancelDescriptionAnimations() {
        pendingLoadJob?.cancel()
        pendingLoadJob = null
        lastSelectedItemId = null
    }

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
        requireBinding().h.isUserInputEnabled = false
        backPressedCallback.isEnabled = true
        episodeSheetController.showEpisodes(DramaTextFormatter.fromFeedVideoItem(resolvedItem))
    }

    fun clearPendingState() {
        if (view != null) {
            requireBinding().h.removeCallbacks(hideJoinOverlay)
        }
        pendingPagerTargetPosition = RecyclerView.NO_POSITION
        pendingVideoKey = ""
        pendingFeedLiveRoomId = ""
        pendingFeedVideoUrl = ""
    }

    fun setPendingVideo(position: Int, videoKey: String) {
        requireBinding().h.removeCallbacks(hideJoinOverlay)
        pendingPagerTargetPosition = position
        pendingVideoKey = videoKey
        pendingFeedLiveRoomId = ""
        pendingFeedVideoUrl = ""
    }

    fun dismissShareFragment() {
        if (!isSharePanelClosing) {
            return
        }
        val attachedShareFragment = childFragmentManager.findFragmentByTag("feed_share_fragment")
            ?: run {
                isSharePanelClosing = false
                requireBinding().f.visibility = View.GONE
                updateUserInputState()
                return
            }
        attachedShareFragment.view?.animate()?.withEndAction(null)?.cancel()
        detachShareFragment(attachedShareFragment)
    }

    fun selectPosition(position: Int) {
        viewModel.updateSelectedPosition(position)
    }

    fun startPendingJoin() {
        if (isPendingJoinStarted) {
            return
        }
        val roomId = pendingJoinRetryItemId.takeIf { it.isNotBlank() } ?: return
        val dramaId = pendingJoinRetryDramaId.takeIf { it.isNotBlank() } ?: return
        isPendingJoinStarted = true
        setItemLoading(false)
        findParentFeedHost()?.onLiveRoomJoinStarted(roomId)
        if (isHomePlaybackFeedMode()) {
            prefetchStartedByJoin = true
            tryStartPrefetch()
        }
        pendingJoinJob = viewLifecycleOwner.lifecycleScope.launch {
            try {
                LiveRoomRepository.joinRoom(roomId, dramaId)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                handleRoomJoinError(roomId, e)
            }
        }
    }

    fun openShareSheet(item: FeedVideoItem) {
        if (hasOpenSheet()) {
            return
        }
        if (isHomePlaybackFeedMode() && itemListener?.interceptShare(item) == true) {
            return
        }
        showShareSheet(item)
    }

    override fun closeSharePanel() {
        if (isSharePanelClosing) {
            return
        }
        val binding = bindingOrNull("feed_panel_close") ?: return
        onPanelChanged(null)
        val shareFragment = childFragmentManager.findFragmentByTag("feed_share_fragment") ?: return
        isSharePanelClosing = true
        val shareView = shareFragment.view
        if (shareView != null && !childFragmentManager.isStateSaved) {
            val height = shareView.height
            shareView.animate().translationY(height.toFloat()).setDuration(220L).withEndAction {
                // The view may have been destroyed while the slide-out animation was running.
                if (isAdded && bindingOrNull("feed_panel_close", binding) != null) {
                    detachShareFragment(shareFragment)
                }
            }.start()
            return
        }
        detachShareFragment(shareFragment)
    }

    fun getCurrentFeedItem(): FeedVideoItem? {
        if (!::pagerAdapter.isInitialized) {
            return null
        }
        return pagerAdapter.getResolvedItemAt(requireBinding().h.currentItem)
    }

    fun resetFeedState() {
        viewModel.clearPendingSelection()
        viewModel.clearFeedState()
        releasePlayer(ProgressSaveMode.PersistOnly, false)
        cancelPendingCallbacks()
        currentVideoKey = ""
        currentPosition = RecyclerView.NO_POSITION
        currentItem = null
        exposedItemIds.clear()
        prefetchStartedByJoin = false
        currentFeedLiveRoomId = ""
        if (::videoPlayer.isInitialized) {
            if (videoPlayer.state !== PlayerState.IDLE) {
                videoPlayer.stopPlayback()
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

    override fun setRefreshListener(listener: Refreshable?) {
        detailListener = listener
        if (view != null) {
            tryStartPrefetch()
        }
    }

    fun currentFeedKey(): String {
        currentVideoKey.substringBefore(':', "").trim()
            .takeIf { it.isNotBlank() }
            ?.let { return it }

        if (!::pagerAdapter.isInitialized) {
            return ""
        }
        val adapter = pagerAdapter
        if (currentPosition in 0 until adapter.itemCount) {
            val resolvedPositionKey = adapter.getItem(currentPosition).id.trim()
            if (resolvedPositionKey.isNotBlank()) {
                return resolvedPositionKey
            }
        }

        val currentViewPosition = requireBinding().h.currentItem
        if (currentViewPosition in 0 until adapter.itemCount) {
            return adapter.getItem(currentViewPosition).id.trim()
        }

        return ""
    }

    fun updateUserInputState() {
        if (view == null) {
            return
        }
        val feedDisabled = hasOpenSheet()
        requireBinding().h.isUserInputEnabled = if (feedDisabled) false else isRefreshable
        backPressedCallback.isEnabled = feedDisabled
    }

    fun FeedVideoItem.buildItemKey(): String {
        val dramaId = this.dramaId.ifBlank { id }
        val episodeNo = episodeNo.coerceAtLeast(0)
        return "$dramaId:$episodeNo:$resolvedEpisodeVideoId"
    }

    suspend fun handleRoomJoinError(roomId: String, joinError: Throwable) {
        val live = try {
            LiveRoomRepository.fetchLiveStatus(roomId).status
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
        val msg = when (live) {
            LiveRoomStatus.Closed, LiveRoomStatus.Banned, LiveRoomStatus.Ended -> ""
            else -> joinError.message ?: ""
        }
        setItemLoading(false)
        ToastHelper.showToast(BannedNoticeUtils.normalizeNotice(msg, ""), ToastType.Confirmation)
        releaseResources()
    }

    override fun setItemListener(listener: FeedVideoFilter?) {
        itemListener = listener
    }
}
