package com.dx.show.ui.fragments

import androidx.viewpager2.widget.ViewPager2
import app.resources.AttrIds as SheetAnimations
import com.dx.show.app.adapter.FeedVideoPagerAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.model.entities.LiveViewerHeartbeatVO
import com.dx.show.app.data.repository.LiveRepository
import com.dx.show.app.model.FeedVideoItem
import com.dx.show.app.viewmodel.FeedDetailViewModel
import com.dx.show.app.viewmodel.FeedSource
import com.dx.show.app.viewmodel.ShortVideoFeedUiState
import com.dx.show.databinding.FragmentFeedDetailBinding
import com.dx.show.ui.fragments.home.ShortDramaCommentFragment
import com.dx.show.ui.widgets.PanelListener
import com.dx.show.ui.widgets.PlaybackDisplayView
import app.episodes.EpisodeSheetController
import app.ui.common.FeedActionListener
import app.ui.common.FeedItemHandler
import app.ui.common.ShareHandler
import kotlinx.coroutines.delay
import app.toast.ToastHelper
import java.util.concurrent.CancellationException

class FeedDetailFragment :
    BaseFragment<FeedDetailViewModel, FragmentFeedDetailBinding>(),
    FeedActionListener,
    ShareHandler,
    FeedItemHandler,
    ShortDramaCommentFragment.ParentCallback,
    PanelListener {

    private var currentIndex: Int = 0
    private var feedSource: String = ""
    private var currentItemId: String = ""
    private var pendingDramaId: String = ""
    private var pendingFeedRefresh: Boolean = false
    private var scrollState: Int = ViewPager2.SCROLL_STATE_IDLE
    private lateinit var pagerAdapter: FeedVideoPagerAdapter
    private lateinit var episodeSheetController: EpisodeSheetController

    private var autoPlayPending: Boolean = false
    private var forceRefresh: Boolean = false

    fun restoreShortDramaPage() {
        val restoreIndex = lastIndex
        val expectedItemId = currentItemId
        if (restoreIndex == -1 || scrollState != ViewPager2.SCROLL_STATE_IDLE || restoreIndex != binding.viewPager.currentItem || pendingDramaId != expectedItemId) return
        val item = pagerAdapter.getResolvedItemAt(restoreIndex)
        if (item != null && item.isShortDrama && item.dramaRecordNumber.isNotBlank() && item.buildVideoKey() == expectedItemId) {
            clearPendingState()
            pagerAdapter.showDramaRecordNumberAt(pagerRecyclerView, restoreIndex)
        } else {
            clearPendingState()
        }
    }

    suspend fun fetchViewerHeartbeat(roomId: String, sessionId: String): LiveViewerHeartbeatVO {
        return try {
            LiveRepository.sendViewerHeartbeat(roomId, sessionId)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            delay(5000)
            LiveRepository.sendViewerHeartbeat(roomId, sessionId)
        }
    }

    private var lastIndex: Int = -1

    fun loadFeedItems() {
        if (isHomePlaybackFeedMode()) {
            showHomePlaybackFeed()
            return
        }
        val ids = getFeedIdList()
        val initialIndex = arguments?.getInt("arg_initial_index") ?: 0
        val currentNoteId = getNoteId()
            .trim()
            .ifBlank { ids.getOrNull(initialIndex).orEmpty() }
            .takeIf { it.isNotBlank() }
            ?: return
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
            pendingFeedRefresh = feedArgs.source.isSupportedSource() || feedArgs.source == FeedSource.PROFILE || feedArgs.source == FeedSource.HISTORY || allIds.size > 1
            binding.viewPager.isUserInputEnabled = pendingFeedRefresh
            val targetId = currentNoteId
            currentIndex = allIds.indexOf(targetId).takeIf { it >= 0 } ?: initialIndex
            viewModel.loadFeed(allIds, currentIndex, feedArgs, arguments?.takeIf { it.containsKey("arg_is_followed") }?.getBoolean("arg_is_followed"), arguments?.getBundle("arg_feed_cover_urls")?.let { bundle -> allIds.associateWith { bundle.getString(it).orEmpty() } } ?: emptyMap())
            return
        }
    }



    fun showShareSheet(item: FeedVideoItem) {
        if (childFragmentManager.isStateSaved || childFragmentManager.findFragmentByTag("feed_gift_fragment") != null || childFragmentManager.findFragmentByTag("feed_comment_fragment") != null || childFragmentManager.findFragmentByTag("feed_share_fragment") != null) return
        binding.panelContainer.visibility = android.view.View.VISIBLE
        binding.viewPager.isUserInputEnabled = false
        backPressedCallback.isEnabled = true
        childFragmentManager.beginTransaction().setReorderingAllowed(true).setCustomAnimations(SheetAnimations.ENTER, 0).replace(binding.panelContainer.id, FeedShareFragment.newInstance(item), "feed_share_fragment").commit()
    }

    fun showHomePlaybackFeed() {
        if (feedSource != "home_playback_feed") {
            feedSource = "home_playback_feed"
            resetFeedState()
            currentIndex = 0
            autoPlayPending = false
            forceRefresh = false
        }
        pendingFeedRefresh = true
        binding.viewPager.isUserInputEnabled = pendingFeedRefresh
        val origins = sharedFeedViewModel()
        viewModel.bindHomeFeedState(origins?.uiState?.value ?: ShortVideoFeedUiState(isLoading = true, errorMessage = ""))
        origins?.ensureLoaded()
    }

    fun showShortDramaComments(item: FeedVideoItem) {
        // Debounce: ignore if sheet is already open
        if (childFragmentManager.findFragmentByTag("feed_short_drama_comment_fragment") != null) {
            return
        }

        // Dismiss episode sheet if open
        if (::episodeSheetController.isInitialized && episodeSheetController.isShowing()) {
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
            ToastHelper.showMessage("剧集加载中，请稍后")

            playPagerItem(currentPageIndex)
            return
        }

        binding.dramaCommentContainer.visibility = android.view.View.VISIBLE
        binding.viewPager.isUserInputEnabled = false
        backPressedCallback.isEnabled = true
        childFragmentManager.beginTransaction()
            .setReorderingAllowed(true)
            .setCustomAnimations(SheetAnimations.ENTER, 0)
            .replace(binding.dramaCommentContainer.id, ShortDramaCommentFragment.FACTORY.newInstance(
                dramaId = targetItem.dramaId.ifBlank { targetItem.id },
                episodeNo = if (targetItem.episodeNo > 0) targetItem.episodeNo else 1,
                episodeVideoId = episodeVideoId,
                initialCommentCount = targetItem.commentCount,
                initialFocusCommentId = arguments?.getPositiveLong("arg_target_comment_id"),
                initialReplyToCommentId = arguments?.getPositiveLong("arg_reply_to_comment_id"),
            ), "feed_short_drama_comment_fragment")
            .commit()
    }

    fun openCommentPanelIfRequested() {
        if (initialCommentPanelOpened) return
        if (arguments?.getBoolean("arg_open_comment_panel") != true || hasOpenSheet()) return
        val item = pagerAdapter.getResolvedItemAt(binding.viewPager.currentItem) ?: return
        if (item.id == getNoteId() && item.videoUrl.isNotBlank() && (!item.isShortDrama || item.resolvedEpisodeVideoId > 0L)) {
            initialCommentPanelOpened = true
            openFeedItem(item)
        }
    }

    private var initialCommentPanelOpened = false

    private var playerDisplayView: PlaybackDisplayView? = null
    private lateinit var pagerRecyclerView: androidx.recyclerview.widget.RecyclerView

}
