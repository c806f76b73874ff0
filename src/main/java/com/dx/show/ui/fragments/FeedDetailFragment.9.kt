package com.dx.show.ui.fragments

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import com.dx.show.app.core.util.VideoPlayer2
import com.dx.show.app.data.repository.LiveRepository
import com.dx.show.app.model.FeedVideoItem
import com.dx.show.ui.widgets.PlaybackDisplayView
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import app.logging.CrashLogger as Logger2

// ==================== 直播心跳 ====================

fun FeedDetailFragment.startLiveHeartbeat() {
    // Cancelling the previous job first keeps at most one heartbeat loop running per view.
    heartbeatJob?.cancel()
    heartbeatJob = viewLifecycleOwner.lifecycleScope.launch {
        // The interval has a 5-second floor: 2 s gives 5000 ms, 12 s gives 12000 ms. The first
        // heartbeat waits one full interval.
        val intervalMs = getSkipIntervalSec().coerceAtLeast(5L) * 1000L
        while (isActive) {
            delay(intervalMs)
            // A blank id ends the loop quietly, without requesting a leave.
            val liveItemId = getLiveItemId().takeIf { it.isNotBlank() } ?: break
            val shortDramaId = getShortDramaId().takeIf { it.isNotBlank() } ?: break
            // 心跳失败时查询直播状态，已结束则离开，然后继续下一轮心跳
            val successHeartbeat = runCatching {
                loadRoomAsync(liveItemId, shortDramaId)
            }.getOrElse { error ->
                if (error is CancellationException) throw error
                Logger2.error("live feed heartbeat failed twice", error)
                val statusAfterFailure = runCatching {
                    LiveRepository.fetchLiveStatus(liveItemId).status
                }.getOrElse { statusError ->
                    if (statusError is CancellationException) throw statusError
                    Logger2.error("query live feed status after heartbeat failure failed", statusError)
                    null
                }
                // A failed status query (null) keeps the loop going. A terminal status requests a
                // leave but does not break out of the loop.
                if (statusAfterFailure?.isTerminal() == true) {
                    onLeaveRequested()
                }
                null
            } ?: continue
            // A rejected heartbeat is final: leave and stop the loop.
            if (!handleHeartbeat(successHeartbeat)) {
                onLeaveRequested()
                break
            }
        }
    }
}

fun FeedDetailFragment.tryStartPrefetch() {
    if (!isHomePlaybackFeedMode() || autoPlayPending) return
    val state = viewModel.uiState.value
    if (!state.hasLoaded || (state.items.isNotEmpty() && !forceRefresh) || pagerAdapter == null || pagerRecyclerView == null || !binding.viewPager.isUserInputEnabled || !isVisibleAndResumed()) return

    binding.viewPager.offscreenPageLimit = 1
    pagerRecyclerView?.layoutManager?.isItemPrefetchEnabled = true
    // Set before the refresh so later uiState emissions return early at the guard above and don't
    // refresh again.
    autoPlayPending = true
    detailListener?.refresh2()
}

fun FeedDetailFragment.scheduleDelayedRefresh() {
    if (pagerAdapter == null || pagerRecyclerView == null || view == null) return
    backPressedCallbackHolder.startClock()
    // Removing before posting collapses rapid selection changes into one refresh, 300 ms after the
    // last one.
    binding.viewPager.removeCallbacks(delayedRefreshTask)
    binding.viewPager.postDelayed(delayedRefreshTask, 300L)
}

fun FeedDetailFragment.startFlowCollectors() {
    viewLifecycleOwner.lifecycleScope.launch {
        viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            viewModel.uiState.collect { tryStartPrefetch() }
        }
    }
    viewLifecycleOwner.lifecycleScope.launch {
        viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            videoPlayer.playbackStates.collect { playbackState = it }
        }
    }
    if (isHomePlaybackFeedMode()) {
        // Returning here skips only the selection collector. The two collectors above are already
        // running.
        val parentHost = findParentFeedHost() ?: return
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                parentHost.selectedItemId.collect { scheduleDelayedRefresh() }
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

    // A saved playback state is reused only for the same videoKey. Otherwise progress starts from
    // the item or zero.
    val currentSnapshot = playbackState.takeIf { it.videoKey == videoKey }

    currentVideoKey = videoKey
    currentPosition = position
    currentItem = if (item.isShortDrama) item else null

    if (item.isShortDrama) {
        setPendingVideo(position, videoKey)
        updatePlaybackProgress(currentSnapshot?.positionMs ?: item.progressMs, item.durationMs)
    } else {
        clearPendingState()
        adapter.setDramaRecordVisibility(pagerRecyclerView!!, true)
        updatePlaybackProgress(currentSnapshot?.positionMs ?: 0L, item.durationMs)
    }

    if (isHomePlaybackFeedMode()) {
        findParentFeedHost()?.selectItem(item.id)
    }
    setItemLoading(true)
    videoPlayer.setPlayerForwarder(object : VideoPlayer2.Forwarder {
        override fun transferPlayer(videoKeys: String, playerView: PlaybackDisplayView) {
            // The callback can arrive after another item was bound. Comparing the captured key
            // drops the stale player.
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
    videoPlayer.play(currentSnapshot?.playWhenReady ?: true, currentSnapshot?.positionMs ?: 0L)
}

fun FeedDetailFragment.onPageSettled() {
    if (autoAdvanceBlocked || !isVisibleAndResumed() || scrollState != RecyclerView.SCROLL_STATE_IDLE || pagerAdapter == null) return
    resetControls()
    val index = binding.viewPager.currentItem
    if (index < 0 || index >= pagerAdapter!!.itemCount) return
    viewModel.onPageSelected(index)
    val item = pagerAdapter!!.getItem(index) as FeedVideoItem
    requestContentComments(item.id)
}
