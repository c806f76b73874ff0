package com.dx.show.ui.fragments

import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import com.dx.show.app.adapter.FeedVideoPagerAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.core.util.DramaTextFormatter
import com.dx.show.app.core.util.PlayerState
import com.dx.show.app.core.util.ScaleMode
import com.dx.show.app.core.util.SeekPhase
import com.dx.show.app.core.util.VideoPlayer2
import com.dx.show.app.data.model.entities.DramaEpisodeVO
import com.dx.show.app.data.repository.ProgressSaveMode
import com.dx.show.app.model.FeedVideoItem
import com.dx.show.app.viewmodel.FeedDetailViewModel
import com.dx.show.app.viewmodel.FeedSource
import com.dx.show.databinding.FragmentFeedDetailBinding
import com.dx.show.ui.fragments.home.ShortDramaCommentFragment
import com.dx.show.ui.widgets.FrameDriver
import com.dx.show.ui.widgets.PanelListener
import com.dx.show.ui.widgets.PlaybackDescriptionDialog
import com.dx.show.ui.widgets.PlaybackDisplayView
import app.model.ShortDramaItem
import app.episodes.EpisodeSheetController
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.ui.common.FeedActionListener
import listeners.FeedDetailListener
import app.ui.common.FeedItemHandler
import listeners.PanelCallback
import app.ui.common.ShareHandler

class FeedDetailFragment : BaseFragment<FeedDetailViewModel, FragmentFeedDetailBinding>(),
                           FeedActionListener, ShareHandler, FeedItemHandler,
                    ShortDramaCommentFragment.ParentCallback, PanelListener {

    private var detailListener: FeedDetailListener? = null
    private var pendingRefresh = false
    private var pendingResume = false
    private var pendingEpisodeSheet = false
    private var lastInteractionMs = 0L
    private var currentBound: FeedVideoItem? = null
    private var episodeLoadJob: Job? = null
    private var isFeedLoaded = false
    private var startItemId: String? = null
    private lateinit var videoPlayer: VideoPlayer2
    private var isActivePlaybackBound = false
    private lateinit var playerDisplayView: PlaybackDisplayView
    private lateinit var pagerAdapter: FeedVideoPagerAdapter
    private lateinit var episodeSheetController: EpisodeSheetController
    private lateinit var descriptionDialog: PlaybackDescriptionDialog
    /**
     * Holds the retry count for the target in clearedPageIds and clearedVideoId.
     */
    private var pendingPosition = 0
    private var isSeeking = false
    private var panelCallback: PanelCallback? = null
    private val followedItemKeys = mutableSetOf<String>()
    private val dismissedCommentItemIds = mutableSetOf<String>()
    private var currentFeedKey = ""
    /**
     * -1 together with an empty clearedVideoId means no retry target is pending.
     */
    private var clearedPageIds = -1
    private var clearedVideoId = ""
    private var lastReportedItemId = ""
    private var lastReportedDramaId = ""
    private var currentPosition = -1
    private val frameDriver: FrameDriver

    fun dismissRightPanels() {
        val binding = bindingForCallback("feed_panel_close") ?: return
        val fragment = childFragmentManager.findFragmentByTag("feed_gift_fragment") ?: return
        val sheetView = fragment.view
        // Without a view there is nothing to animate, so the fragment is removed at once.
        if (sheetView == null) {
            removeGiftFragment(fragment)
            return
        }

        // Slide the gift panel out before detaching it
        sheetView.animate()
            .translationY(sheetView.height.toFloat())
            .setDuration(220L)
            .withEndAction {
                // By the time the 220 ms slide ends, the fragment or binding may have gone.
                if (isAdded && getTaggedBinding("feed_panel_close", binding) != null) {
                    detachGiftFragment(fragment)
                }
            }
            .start()
    }

    /**
     * Retries are counted per page position and item id. A new target restarts the count, and
     * after RETRY_COUNT attempts the target is cleared and no further retry is scheduled.
     */
    fun schedulePlaybackRetry(position: Int, itemId: String) {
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
        clearedPageIds = position
        clearedVideoId = itemId
        pendingPosition++

        val retryBinding = binding
        // With a 48 ms delay and RETRY_COUNT of 12, one target gets at most about 576 ms of
        // retries.
        retryBinding.viewPager.postDelayed(
            {
                // By the time the delayed check runs, the binding may be gone or another target
                // may have replaced this one. Playback is retried only when this page is still the
                // one shown.
                if (getTaggedBinding("feed_retry", retryBinding) != null && this.isAdded
                    && this.view != null && clearedPageIds == position && clearedVideoId == itemId
                ) {
                    if (binding.viewPager.currentItem == position) {
                        retryPlayback(position)
                    }
                }
            },
            48L
        )
    }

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
        // With no panel open, only the input state needs refreshing.
        if (fragments.isEmpty()) {
            updateUserInputState()
            return
        }
        // Open comment panels are flagged before removal so they can react to the dismissal.
        fragments.filterIsInstance<FeedCommentFragment>()
            .forEach { it.markDismissed() }
        fragments.filterIsInstance<ShortDramaCommentFragment>()
            .forEach { it.prepareDismiss() }
        val sourceBinding = childFragmentManager.beginTransaction()
            .setReorderingAllowed(true)
        fragments.forEach(sourceBinding::remove)
        // Containers are hidden only after the removals commit, and only if the binding from the
        // start of this call is still current.
        sourceBinding.runOnCommit {
            if (getTaggedBinding("feed_panel_commit", sourceId) == null) {
                return@runOnCommit
            }

            binding.giftContainer.visibility = View.GONE
            binding.commentContainer.visibility = View.GONE
            binding.shareContainer.visibility = View.GONE
            refreshSharePanel()
        }
        sourceBinding.commit()
    }

    fun onSeekProgress(item: FeedVideoItem, positionMs: Long, phase: SeekPhase) {
        // Seek events are ignored before the player exists or while it is idle.
        if (::videoPlayer.isInitialized && videoPlayer.getPlayerState() != PlayerState.IDLE) {
            // isSeeking is set before the seek is attempted, so a START that fails is cleared
            // again below.
            if (phase == SeekPhase.START) {
                isSeeking = true
            }
            val DATA = when (phase) {
                // On START, the seek is tried only once the player is ready.
                SeekPhase.START -> videoPlayer.isReady() && videoPlayer.seekTo(positionMs)
                SeekPhase.MOVE -> videoPlayer.seekTo(positionMs)
                SeekPhase.END -> videoPlayer.commitSeek(positionMs)
                SeekPhase.CANCEL -> videoPlayer.cancelSeek()
            }

            if (DATA) {
                updateSeekProgress(positionMs, videoPlayer.getDurationMs())
                if (phase == SeekPhase.END || phase == SeekPhase.CANCEL) {
                    isSeeking = false
                }

                // For short dramas, progress is persisted only when a seek completes successfully,
                // not for every move.
                if (item.isShortDrama() && phase == SeekPhase.END) {
                    saveProgress(
                        ProgressSaveMode.PersistOnly,
                        persistLocation = false,
                        positionMs = positionMs,
                        durationMs = videoPlayer.getDurationMs()
                    )
                }
            } else if (phase != SeekPhase.MOVE) {
                isSeeking = false
            }
        }
    }

    fun initPlayer() {
        val displayView = PlaybackDisplayView(requireContext(), isSquarePresentation = isHomePlaybackFeedMode())
        displayView.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        this.playerDisplayView = displayView
        isActivePlaybackBound = false
        this.videoPlayer = VideoPlayer2(requireContext()).also { player ->
            player.setProgressListener(frameDriver::onProgress)
            player.setDisplayView(displayView)
            player.setPlayWhenReady(true)
            player.setLooping(true)
            player.setScaleModes(ScaleMode.SCALE_ASPECT_FILL, ScaleMode.SCALE_ASPECT_FIT)

            player.setOnReady {
                updatePlaybackProgress(player.getPositionMs(), player.getDurationMs())
                val isReady = player.getReadiness().isReady()
                onBufferingChanged(!isReady)
                // A player that is not ready counts as buffering and is hidden until frames
                // render.
                if (!isReady) onVisibilityChanged(false)
            }
            player.setOnStateChanged {
                when (it) {
                    VideoPlayer2.PlaybackStatus.PLAYING -> {
                        onBufferingChanged(false)
                        onShowRequested()
                        resumePlayback()
                    }
                    else -> onResetRequested()
                }
            }
            player.setOnFirstFrame {
                pagerAdapter.setFirstFrameRenderedAt(pagerRecyclerView, playingPosition, consume = true)
                onVisibilityChanged(false)
                if (player.getPlaybackStatus() == VideoPlayer2.PlaybackStatus.PLAYING) {
                    onShowRequested()
                }
                val explicitItem = getCurrentFeedItem()
                resumePlayback()
                if (explicitItem != null && explicitItem.isShortDrama()) {
                    updateEpisodeControls()
                    onShortDramaFirstFrame(explicitItem)
                }
                // Auto-advance is checked on first frame, once the current item is shown.
                if (shouldAutoAdvance()) {
                    setLoadingMore(true)
                    advanceToNext()
                }
            }
            player.setOnRenderingChanged { fence ->
                frameDriver.resetAnimator()
                onVisibilityChanged(fence)
            }
            player.setOnError { caller ->
                onVisibilityChanged(false)
                onResetRequested()
                getCurrentFeedItem()?.let { item ->
                    if (!item.isLive() && !item.isShortDrama() && caller.isHttpForbidden()) {
                        // Retry a forbidden source once, then mark the item unavailable
                        if (prefetchedIds.add(item.id)) {
                            loadFeedItem(item, jumpForward = true, flag = true)
                        } else {
                            skipIdMap[item.id] = 3
                            viewModel.updateItem(item.copy(state = "UNAVAILABLE"))
                        }
                    }
                }
            }
            player.setOnCompletion {
                saveProgress(ProgressSaveMode.PersistOnly, false)
            }
        }
    }

    fun selectEpisode(selectedItem: ShortDramaItem, episode: Int, episodeInfo: DramaEpisodeVO?) {
        val currentItem = binding.viewPager.currentItem
        val item = pagerAdapter.getItemAt(currentItem)
        if (item == null || !item.isShortDrama()) return

        val requestToken = episodeRequestToken()
        val sourceItemId = item.id
        val sourceDramaId = item.dramaId.ifBlank { item.id }
        // The url, progress, episode id and duration are cleared so nothing from the previous
        // episode carries over into the new one.
        val updatedItem = item.copy(
            episode = episode,
            videoUrl = "",
            progressMs = 0L,
            episodeId = "",
            progressPercent = 0,
            durationSeconds = 0
        )
        val episodeItem = selectedItem.copy(
            episode = episode,
            videoUrl = "",
            progressMs = 0L,
            width = 0,
            height = 0,
            durationSeconds = 0,
            episodeInfo = null
        )

        // Use the supplied episode directly when it already carries a playable url
        val resolvedItem = episodeInfo
            ?.takeIf { !it.videoUrl.isNullOrBlank() }
            ?.takeIf { isEpisodePlayable(it) }
            ?.let { DramaTextFormatter.mergeEpisode(it, episodeItem) }
        if (resolvedItem != null) {
            bindEpisode(currentItem, updatedItem, resolvedItem)
            return
        }

        // An id that does not parse to a positive number cannot be loaded, so the selection is
        // ignored.
        val dramaNumericId = episodeItem.id.toLongOrNull()?.takeIf { it > 0L } ?: return
        showEpisodeLoading(true)
        episodeLoadJob = viewLifecycleOwner.lifecycleScope.launch {
            val loadedEpisode = viewModel.loadEpisode(dramaNumericId, episode)
            // The loading indicator is hidden before the staleness check so that it is cleared
            // even when the result is discarded.
            showEpisodeLoading(false)
            // A newer selection changes the token, and a page change fails isCurrentSource. Either
            // way the loaded episode is dropped so it cannot bind over what the user now sees.
            if (requestToken != episodeRequestToken() ||
                !isCurrentSource(currentItem, sourceItemId, sourceDramaId)
            ) {
                return@launch
            }
            val loadedItem = loadedEpisode
                ?.takeIf { isEpisodePlayable(it) }
                ?.let { DramaTextFormatter.mergeEpisode(it, episodeItem) }
                ?: return@launch
            bindEpisode(currentItem, updatedItem, loadedItem)
        }
    }

    fun isCurrentSource(position: Int, sourceItemId: String, sourceDramaId: String): Boolean {
        if (isAdded && view != null && binding.viewPager.currentItem == position) {
            val item = pagerAdapter.getItemAt(position) ?: return false
            // A blank dramaId falls back to the item id, the same rule used to build sourceDramaId
            // in selectEpisode.
            if (item.id == sourceItemId && item.dramaId.ifBlank { item.id } == sourceDramaId) {
                return true
            }
        }
        return false
    }

    fun releasePlayer() {
        // Progress is saved before the player is paused and released, while its position is still
        // available.
        saveProgress(ProgressSaveMode.PersistOnly, false)
        cancelPendingCallbacks()
        // An idle player is not paused or released.
        if (::videoPlayer.isInitialized && videoPlayer.getPlayerState() != PlayerState.IDLE) {
            videoPlayer.pause()
            videoPlayer.release()
        }
        // The empty key and -1 position mark that nothing is bound, matching the initial field
        // values.
        currentFeedKey = ""
        currentPosition = -1
        currentBound = null
    }

    fun FeedSource.isPlaybackFeedSource(): Boolean {
        return this == FeedSource.HOME_PLAYBACK || this == FeedSource.FOLLOW || this == FeedSource.NEARBY
    }

    companion object {
        private const val RETRY_COUNT = 12
    }
}
