package com.dx.show.ui.fragments

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.helper.FeedHelper
import app.logging.dpToPx
import app.model.EntrySource
import app.model.HomeFeedItem
import app.model.isValidProgress
import app.model.toCachedProgress
import app.toast.ToastHelper
import app.ui.LoadingDialogHelper
import app.ui.common.FeedActionListener
import app.ui.common.FeedItemHandler
import app.ui.common.ShareHandler
import com.dx.show.app.adapter.FeedVideoPagerAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.core.util.DramaTextFormatter
import com.dx.show.app.core.util.VideoPlayer2
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.model.entities.LiveRoomStatus
import com.dx.show.app.data.model.entities.LiveViewerHeartbeatVO
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.data.repository.ProgressSaveMode
import com.dx.show.app.data.repository.ShortDramaProgressCache
import com.dx.show.app.live.LivePlayerController
import com.dx.show.app.model.FeedVideoItem
import com.dx.show.app.viewmodel.FeedDetailViewModel
import com.dx.show.databinding.FragmentFeedDetailBinding
import com.dx.show.ui.fragments.home.ShortDramaCommentFragment
import com.dx.show.ui.fragments.home.observeContentBottom
import com.dx.show.ui.widgets.PanelListener
import com.dx.show.ui.widgets.PlaybackDisplayView
import com.dx.show.ui.widgets.SharedElementTransition
import kotlinx.coroutines.Job

class FeedDetailFragment : BaseFragment<FeedDetailViewModel, FragmentFeedDetailBinding>(),
    FeedActionListener, ShareHandler, FeedItemHandler,
    ShortDramaCommentFragment.ParentCallback, PanelListener {

    private var forceRefresh = false
    private var dataLoading = false
    private var currentItem: FeedVideoItem? = null
    private var progressPersisted = false
    private var loadJob: Job? = null
    private var livePlayerController: LivePlayerController? = null
    private var liveJob: Job? = null
    private var currentPlayItemKey: String? = null
    private var requestedItemId: String? = null
    private var heartbeatJob: Job? = null
    private var loadRequestId = 0
    private var currentPosition = -1
    private var pendingPageIndex = -1
    private var pendingItemId: String? = null
    private var commentSyncPaused = false
    private var isActivePage = false
    private var retryCount = 0

    private val trackedKeys: MutableSet<String> = LinkedHashSet()
    private val handledKeys: MutableSet<String> = LinkedHashSet()

    private var currentVideoKey = ""
    private var lastVideoKey = ""
    private var entryRoomId = ""
    private var liveItemId = ""
    private var liveStreamUrl = ""
    private var liveCoverUrl = ""
    private var liveTitle = ""
    private var liveCreatorName = ""

    private lateinit var videoPlayer: VideoPlayer2

    private lateinit var playbackDisplayView: PlaybackDisplayView

    private lateinit var pagerAdapter: FeedVideoPagerAdapter
    private lateinit var pagerRecyclerView: RecyclerView

    private lateinit var feedHelper: FeedHelper

    private lateinit var panelVideoController: SharedElementTransition

    private var autoNextDelayMs = 30L

    override fun showMessage(message: String) {
        LoadingDialogHelper.dismissLoadingForFragment(this)
        ToastHelper.showToast(message, ToastType.Confirmation)
        // The loading dialog is dismissed before the toast and navigation.
        navigateUp2()
    }

    private fun attachLiveToPage(position: Int) {
        // Attach only when the fragment is visible and resumed, and the position is the pager's
        // current page.
        if (!isVisibleAndResumed) return
        if (position != requireBinding().vpFeed.currentItem) return
        if (position < 0 || position >= pagerAdapter.itemCount) return
        val item = pagerAdapter.getItem(position)
        // The surface belongs only to the live item whose id matches liveItemId.
        if (!item.isLive || item.id != liveItemId) return
        val controller = livePlayerController ?: return
        // A false result means the surface could not be attached yet. The retry then goes through
        // updatePageIndex after the next layout. While data is loading, clearVideoOnly is false.
        if (!pagerAdapter.attachSurface(
                pagerRecyclerView,
                position,
                controller.surfaceView,
                clearVideoOnly = !dataLoading,
            )
        ) {
            // ViewHolder 可能尚未就绪，等一次布局后再试
            postAfterLayout("feed_live_attach") { updatePageIndex(position) }
        }
    }

    override fun onCommentsUpdated(dramaId: String, episodeNo: Int, episodeVideoId: Long, commentCount: Int) {
        // Non-positive video ids are ignored.
        if (episodeVideoId > 0) {
            pagerAdapter.setCommentCountById(episodeVideoId.toString(), commentCount)
        }
    }

    /**
     * Cancels any in-flight load before issuing the next id, so at most one load job is held.
     */
    private fun bumpRequestCounter(): Int {
        loadJob?.cancel()
        loadJob = null
        return ++loadRequestId
    }

    private fun removeCommentFragment(commentFragment: Fragment) {
        // The binding is captured before committing. The commit callback then skips its UI work if
        // that binding is no longer the tagged one, for example after the view was recreated.
        val commitHolder = getBindingOrNull("feed_panel_commit") ?: return
        childFragmentManager
            .beginTransaction()
            .apply {
                setReorderingAllowed(true)
                remove(commentFragment)
                runOnCommit {
                    // Runs after the removal commits. The container is hidden only for the same
                    // view instance.
                    if (getTaggedBinding("feed_panel_commit", commitHolder) == null) return@runOnCommit
                    binding.commentContainer.visibility = View.GONE
                    refreshSharePanel()
                }
            }
            .commit()
    }

    private fun removeGiftFragment(giftFragment: Fragment) {
        val commitHolder = getBindingOrNull("feed_panel_commit") ?: return
        childFragmentManager
            .beginTransaction()
            .apply {
                setReorderingAllowed(true)
                remove(giftFragment)
                runOnCommit {
                    if (getTaggedBinding("feed_panel_commit", commitHolder) == null) return@runOnCommit
                    binding.giftContainer.visibility = View.GONE
                    refreshSharePanel()
                }
            }
            .commit()
    }

    private fun bindInsetsToPager() {
        if (!isHomePlaybackFeedMode() || view == null || !::pagerAdapter.isInitialized) return

        observeContentBottom(requireBinding().vpFeed) { contentTop ->
            val topInset = contentTop + dpToPx(5)
            // The top margin is the content bottom plus 5 dp.
            pagerAdapter.setDramaRecordTopMargin(topInset)
            binding.refreshLayout.setRefreshHeaderTopInset(topInset)
        }
    }

    // 当前页取原偏移，上一页取反向偏移，其余为 0
    private fun computePageOffset(position: Int, positionOffset: Float): Float {
        // A pending target page, when set (not -1), takes precedence over the pager's current
        // item, so offsets follow the page being scrolled to.
        val currentIndex = pendingPageIndex.takeIf { it != -1 } ?: requireBinding().vpFeed.currentItem
        // With currentIndex 3 and positionOffset 0.25, position 3 yields 0.25, position 2 yields
        // 0.75, and any other page yields 0.
        val baseOffset = positionOffset.takeIf { position == currentIndex }
            ?: positionOffset.takeIf { position == currentIndex - 1 }?.let { 1f - it }
            ?: 0f
        return baseOffset.coerceIn(0f, 1f)
    }

    private fun detachCommentPanel(commentFragment: Fragment) {
        val commitHolder = getBindingOrNull("feed_panel_commit") ?: return
        childFragmentManager
            .beginTransaction()
            .apply {
                setReorderingAllowed(true)
                remove(commentFragment)
                runOnCommit {
                    if (getTaggedBinding("feed_panel_commit", commitHolder) == null) return@runOnCommit
                    binding.commentContainer.visibility = View.GONE
                    refreshSharePanel()
                }
            }
            .commit()
    }


    override fun onPanelChanged(panel: View?) {
        if (::panelVideoController.isInitialized) {
            panelVideoController.attachSharedView(panel)
        }
    }

    override fun isItemHighlighted(item: HomeFeedItem): Boolean {
        // Blank ids are ignored and report not highlighted.
        if (item.id.isBlank()) return false
        entryRoomId = item.id
        viewModel.selectFeedItem(item)
        scrollToPendingTarget()
        return true
    }

    private fun isLiveStateJoinable(state: LiveViewerHeartbeatVO): Boolean {
        // A missing or unrecognised status counts as joinable. Otherwise only LIVING or
        // INTERRUPTED qualify.
        val raw = state.liveStatus ?: return true
        val status = LiveRoomStatus.from(raw.toInt()) ?: return true
        return status == LiveRoomStatus.LIVING || status == LiveRoomStatus.INTERRUPTED
    }

    private fun resumeIfPlaying() {
        if (!isVisibleAndResumed) return
        if (!videoPlayer.isReady) return
        // Reports playing only when the player is ready and playing, the page is current, and the
        // video key matches.
        if (videoPlayer.playbackStatus != VideoPlayer2.PlaybackStatus.PLAYING) return
        if (currentPosition != requireBinding().vpFeed.currentItem) return
        val item = getCurrentFeedItem() ?: return
        if (item.buildVideoKey() != currentVideoKey) return
        viewModel.reportPlaying(item)
    }

    private fun isEligibleForFollow(item: FeedVideoItem): Boolean {
        val detailSource = arguments?.getString("arg_content_detail_entry_source")
        val entryAllowsFollow = EntrySource.resolve(detailSource).isFollowable()
        // Follow needs an allowing entry source, an item that is neither short drama nor live, and
        // a creator who is the current user.
        return entryAllowsFollow && !item.isShortDrama && !item.isLive && AuthSessionManager.isCurrentUser(item.creatorId)
    }

    // 保存当前短剧播放进度，已保存过则只做本地持久化
    private fun clearShareState() {
        // Once progress has been saved, later calls only persist locally and never trigger
        // auto-next.
        if (commentSyncPaused) return
        if (progressPersisted) {
            saveProgress(ProgressSaveMode.PersistOnly, autoNext = false)
            return
        }
        val item = currentItem ?: return
        // Skips saving when the player is on a different video than the current item.
        if (item.buildVideoKey() != currentVideoKey) return
        val shortDrama = DramaTextFormatter.fromFeedVideoItem(item)
        val finalPosition = videoPlayer.positionMs.coerceAtLeast(0L)
        // Falls back to the item's duration when the player reports zero or less.
        val finalDuration = videoPlayer.durationMs.takeIf { it > 0L } ?: item.durationMs

        val snapshot = toCachedProgress(shortDrama, finalPosition, finalDuration.coerceAtLeast(0L))
        if (snapshot != null) {
            // Set before the async save so that a repeated call takes the persist-only path.
            progressPersisted = true
            ShortDramaProgressCache.saveProgressAsync(
                snapshot,
                if (isValidProgress(snapshot)) ProgressSaveMode.Force else ProgressSaveMode.PersistOnly,
                notifyServer = true
            )
        }
    }

    override fun isItemIdHighlighted(itemId: String): Boolean {
        // Ids are trimmed, and blank ids are rejected without changing entryRoomId.
        val normalizedId = itemId.trim().takeIf { it.isNotBlank() } ?: return false
        entryRoomId = normalizedId
        scrollToPendingTarget()
        return true
    }

    private fun cancelPendingLiveJob() {
        liveJob?.cancel()
        liveJob = null
        currentPlayItemKey = null
    }

}
