package com.dx.show.ui.fragments

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dx.show.app.adapter.FeedVideoPagerAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.core.util.DramaTextFormatter
import com.dx.show.app.core.util.ExpiryChecker
import com.dx.show.app.core.util.PlayerState
import com.dx.show.app.core.util.VideoPlayer2
import com.dx.show.app.data.repository.ProgressSaveMode
import com.dx.show.app.data.repository.ShortDramaProgressCache
import com.dx.show.app.model.FeedVideoItem
import com.dx.show.app.viewmodel.FeedDetailViewModel
import com.dx.show.databinding.FragmentFeedDetailBinding
import com.dx.show.ui.fragments.home.ShortDramaCommentFragment
import com.dx.show.ui.widgets.PanelListener
import com.dx.show.ui.widgets.PlaybackDescriptionDialog
import com.dx.show.ui.widgets.PlaybackDisplayView
import app.model.isValidProgress
import app.model.toCachedProgress
import app.ui.common.FeedActionListener
import app.ui.common.FeedItemHandler
import app.ui.common.ShareHandler

class FeedDetailFragment : BaseFragment<FeedDetailViewModel, FragmentFeedDetailBinding>(),
    FeedActionListener,
    ShareHandler,
    FeedItemHandler,
    ShortDramaCommentFragment.ParentCallback,
    PanelListener {

    var boundShortDramaItem: FeedVideoItem? = null
    var multiSelect = false
    var awaitingFeedLoad = false
    var pendingJobVideoKey: String? = null
    var animatingItemId: String? = null
    var pendingItemId: String? = null
    lateinit var videoPlayer: VideoPlayer2
    var playbackSuspended = false
    var playerReleased = false
    lateinit var playerDisplayView: PlaybackDisplayView
    lateinit var pagerAdapter: FeedVideoPagerAdapter
    lateinit var pagerRecyclerView: RecyclerView
    lateinit var descriptionDialog: PlaybackDescriptionDialog
    var pendingSurfaceRestore = false
    var scrollState = RecyclerView.SCROLL_STATE_IDLE
    var retryAttempts = 0
    val statusRetryCounts: MutableMap<String, Int> = mutableMapOf()
    val refreshedUrlKeys: MutableSet<String> = mutableSetOf()
    var playbackState: VideoPlayer2.PlayerSnapshot = VideoPlayer2.PlayerSnapshot()
    var playingItemId = ""
    var currentVideoKey = ""
    var itemIndexById: Map<String, Int> = emptyMap()
    var pendingPosition = RecyclerView.NO_POSITION
    var pendingVideoKey = ""
    var lastPlayedKey = ""
    val forceSavedProgressKeys: MutableSet<String> = mutableSetOf()

    fun playPageAt(position: Int) {
        if (!isVisibleAndResumed() || playbackSuspended) return
        // Holders must not be rebound while the pager or one of its parents is still laying out.
        val layoutBusy = generateSequence<View>(pagerRecyclerView) { it.parent as? View }.any {
            it.isInLayout || (it as? RecyclerView)?.isComputingLayout == true
        }
        if (layoutBusy) {
            // Retries through onPageScrolled2 on the next frame instead of binding during layout.
            postIfBound("feed_wait_layout") { onPageScrolled2(position) }
            return
        }
        if (position < 0 || position >= pagerAdapter.itemCount) return
        // Only the page the pager shows is played; requests for any other position are dropped.
        if (position != binding.viewPager.currentItem) return
        pagerAdapter.syncVisibleHolders(pagerRecyclerView)
        val item = pagerAdapter.getItem(position)
        val animatingId = animatingItemId
        if (animatingId != null && animatingId != item.id) cancelDescriptionAnimations()
        val jobKey = pendingJobVideoKey
        if (jobKey != null && jobKey != item.videoKey()) cancelPendingLiveJob()
        // Live items return before releaseResources, so the current player is left alone.
        if (item.isLive) {
            bindFeedItem(position, item)
            return
        }
        releaseResources()
        if (!item.isShortDrama) {
            // Outside home feed mode an unplayable status blocks playback; a status with no url
            // always does. The player stops only if it holds this item.
            if (!isHomePlaybackFeedMode() && !ExpiryChecker.isPlayable(item.playbackStatus) ||
                item.playbackStatus != null && item.videoUrl.isBlank()
            ) {
                cancelPendingLiveJob()
                if (currentVideoKey == item.videoKey()) stopVideoPlayer()
                resetPlaybackState()
                setPageLoading(false)
                retryPlaybackStatus(item)
                return
            }
            if (ExpiryChecker.isExpiringSoon(item.playUrlExpireAt)) {
                setPageLoading(false)
                // Each expiring url is refreshed only once.
                if (refreshedUrlKeys.add("${item.id}:${item.videoUrl}:${item.playUrlExpireAt}")) {
                    playFeedItem(item, true)
                    return
                }
                // After that one refresh, an expired url stops this item, while one only expiring
                // soon falls through and plays.
                if (ExpiryChecker.isExpired(item.playUrlExpireAt)) {
                    if (currentVideoKey == item.videoKey()) stopVideoPlayer()
                    resetPlaybackState()
                    return
                }
            }
        }
        if (item.videoUrl.isBlank()) {
            resetPlaybackState()
            setPageLoading(true)
            // In home feed mode a feed load is pending, so non-short-drama items wait for it
            // instead of asking for a url.
            if (isHomePlaybackFeedMode() && awaitingFeedLoad && !item.isShortDrama) return
            viewModel.requestPlayUrl(position)
            return
        }
        // A released player is rebuilt and restored here, so no surface restore is left pending.
        if (playerReleased) {
            initPlayer()
            videoPlayer.restore()
            pendingSurfaceRestore = false
        }
        refreshPlayUrl(item)
        val videoKey = item.videoKey()
        val status = videoPlayer.getPlayerState()
        val sameKey = currentVideoKey == videoKey
        val alreadyLoaded = sameKey &&
            (status == PlayerState.STARTED || status == PlayerState.PAUSED || status == PlayerState.PREPARED)
        val preparing = sameKey &&
            (isPreparingOrInitialized(status) || videoPlayer.getPrepareState() == VideoPlayer2.PrepareState.PREPARING)
        // Same key and loaded or still preparing means the running playback is kept, not reloaded.
        val reusePlayback = alreadyLoaded || preparing
        // Shows the first frame only when the video is loaded and not stalled.
        val showFirstFrame = alreadyLoaded && !videoPlayer.getSnapshot().isStalled
        val bound = pagerAdapter.bindPlayerAt(
            pagerRecyclerView,
            position,
            playerDisplayView,
            showFirstFrame,
            !alreadyLoaded,
            reusePlayback && videoPlayer.hasRenderedFirstFrame(),
        ) {
            // Runs later, so it checks the item is still current first.
            if (reusePlayback && getCurrentFeedItem()?.id == item.id) scheduleDelayedRefresh()
        }
        if (!bound) {
            scheduleRetry(position, videoKey)
            return
        }
        // A successful bind clears the pending retry and its attempt count.
        pendingPosition = RecyclerView.NO_POSITION
        pendingVideoKey = ""
        retryAttempts = 0
        if (reusePlayback) return
        bindVideoItem(position, item, videoKey)
    }

    fun setPageLoading(loading: Boolean) {
        if (!this::pagerAdapter.isInitialized || !this::pagerRecyclerView.isInitialized) return
        pagerAdapter.setLoadingAt(pagerRecyclerView, binding.viewPager.currentItem, loading)
    }

    override fun isMultiSelect(): Boolean = multiSelect

    /**
     * Example: id "a", blank dramaId, episodeNo 3, resolvedEpisodeVideoId "v", url "u" gives
     * "a:a:3:v:u"; a new url changes the key, so it counts as a different video.
     */
    fun FeedVideoItem.videoKey(): String {
        val dramaKey = dramaId.ifBlank { id }
        return "$id:$dramaKey:$episodeNo:$resolvedEpisodeVideoId:$videoUrl"
    }

    fun setPagePaused(paused: Boolean) {
        if (!this::pagerAdapter.isInitialized || !this::pagerRecyclerView.isInitialized) return
        pagerAdapter.setPausedAt(pagerRecyclerView, binding.viewPager.currentItem, paused)
    }

    override fun closeCommentPanel() {
        val panelBinding = getTaggedBinding("feed_panel_close") ?: return
        val panel = childFragmentManager.findFragmentByTag("feed_short_drama_comment_fragment")
        if (panel == null) {
            updateUserInputState()
            return
        }
        (panel as? ShortDramaCommentFragment)?.prepareDismiss()
        val panelView = panel.view
        // Without a view nothing can slide, so the panel is detached at once.
        if (panelView == null) {
            detachCommentPanel(panel)
            return
        }
        panelView.animate()
            .translationY(panelView.height.toFloat())
            .setDuration(220L)
            .withEndAction {
                // The panel is detached only if, after the 220 ms slide, the fragment is added and
                // the same binding is live.
                if (isAdded && getTaggedBinding("feed_panel_close", panelBinding) != null) {
                    detachFragment(panel)
                }
            }
            .start()
    }

    /**
     * Gives null when the key is absent, zero or negative.
     */
    fun Bundle.getPositiveLong(key: String): Long? =
        takeIf { it.containsKey(key) }?.getLong(key)?.takeIf { it > 0L }

    fun reportPlaybackProgress(
        positionMs: Long = videoPlayer.currentPositionMs(),
        durationMs: Long = videoPlayer.durationMs(),
    ) {
        if (!this::pagerAdapter.isInitialized || !this::pagerRecyclerView.isInitialized) return
        val item = getCurrentFeedItem() ?: return
        if (item.videoKey() != currentVideoKey) return
        // Short dramas also need the bound item to match the loaded video.
        if (item.isShortDrama && boundShortDramaItem?.videoKey() != currentVideoKey) return
        pagerAdapter.updateProgressAt(pagerRecyclerView, binding.viewPager.currentItem, positionMs, durationMs)
    }

    // Runs the action on the pager's next frame, only if the tagged binding is still the live one.
    fun postIfBound(tag: String, action: () -> Unit) {
        val tagged = getTaggedBinding(tag) ?: return
        tagged.viewPager.post {
            // Comparing with the captured binding drops the action if the view was recreated
            // meanwhile.
            if (getTaggedBinding(tag, tagged) != null) action()
        }
    }

    fun saveShortDramaProgress(
        mode: ProgressSaveMode,
        persistImmediately: Boolean,
        positionMs: Long = videoPlayer.currentPositionMs(),
        durationMs: Long = videoPlayer.durationMs(),
    ) {
        if (playerReleased) return
        val item = boundShortDramaItem ?: return
        if (item.videoKey() != currentVideoKey) return
        // A player duration of zero or less falls back to the item's durationMs; both values are
        // clamped to zero or more.
        val resolvedDurationMs = durationMs.takeIf { it > 0L } ?: item.durationMs
        DramaTextFormatter.fromFeedVideoItem(item)
            .toCachedProgress(positionMs.coerceAtLeast(0L), resolvedDurationMs.coerceAtLeast(0L))
            ?.let { ShortDramaProgressCache.saveProgressAsync(it, mode, persistImmediately) }
    }

    fun togglePlayback(item: FeedVideoItem) {
        val tagged = getTaggedBinding("feed_play_toggle") ?: return
        if (item.isLive) {
            onLiveItemClicked(item)
            return
        }
        if (!this::videoPlayer.isInitialized || !this::pagerAdapter.isInitialized || !this::pagerRecyclerView.isInitialized) return
        val currentItem = tagged.viewPager.currentItem
        if (currentItem < 0 || currentItem >= pagerAdapter.itemCount) return
        if (!item.isShortDrama && (item.playbackStatus != null && item.videoUrl.isBlank() ||
                !isHomePlaybackFeedMode() && !ExpiryChecker.isPlayable(item.playbackStatus) ||
                ExpiryChecker.isExpiringSoon(item.playUrlExpireAt))
        ) {
            cancelDescriptionAnimations()
            // Clearing the retry count lets the forced reload start its status retries again.
            statusRetryCounts.remove(item.id)
            playFeedItem(item, true, forceReload = true)
            return
        }
        if (item.videoUrl.isBlank()) {
            playPageAt(currentItem)
            return
        }
        // A tap on an item the player hasn't loaded starts its page instead of pausing.
        if (currentVideoKey != item.videoKey()) {
            playPageAt(currentItem)
            return
        }
        when (videoPlayer.getPlayerState()) {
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
        // Comment counts are updated only in home playback feed mode.
        if (!isHomePlaybackFeedMode()) return
        if (!this::pagerAdapter.isInitialized) return
        pagerAdapter.setCommentCountById(noteId, commentCount)
    }

    override fun onCommentCountChanged(noteId: String, commentCount: Int) {
        updateCommentCount(noteId, commentCount)
    }

    // Force-saves the bound short drama's progress once per item.
    fun persistShortDramaProgressOnce(item: FeedVideoItem) {
        if (!item.isShortDrama || item.videoKey() != currentVideoKey) return
        // The key is added only after both video-key checks pass, but before validity is checked,
        // so an invalid first save still uses up the item's one forced save.
        if (boundShortDramaItem?.videoKey() != currentVideoKey || !forceSavedProgressKeys.add(item.buildItemKey())) return
        val source = DramaTextFormatter.fromFeedVideoItem(item)
        val positionMs = videoPlayer.currentPositionMs().coerceAtLeast(0L)
        val durationMs = videoPlayer.durationMs().takeIf { it > 0L } ?: item.durationMs
        source.toCachedProgress(positionMs, durationMs)
            ?.takeIf { it.isValidProgress() }
            ?.let { ShortDramaProgressCache.saveProgressAsync(it, ProgressSaveMode.Force, true) }
    }

    fun applyPageScrollEffect(position: Int, positionOffset: Float) {
        if (!this::pagerAdapter.isInitialized || !this::pagerRecyclerView.isInitialized) return
        // An idle pager leaves alpha as it is.
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) return
        // A computePageOffset result of 0 keeps alpha 1.0, 0.125 gives 0.675, and 0.25 or more
        // floors it at 0.35.
        val alpha = 1.0f - (computePageOffset(position, positionOffset) / 0.25f).coerceIn(0.0f, 1.0f) * 0.65f
        pagerAdapter.applyAlphaTo(pagerRecyclerView, alpha)
    }
}
