/*
 * After a delay, fetches play info for item and puts an updated copy into the view model, but only
 * while autoplay is allowed and item is still current, both before and after the fetch. A matching
 * player snapshot is rekeyed to follow the updated item. On failure the item is marked UNAVAILABLE
 * and the snapshot restored.
 */
package com.dx.show.ui.fragments

import app.error.AppException
import app.logging.CrashLogger
import app.resources.StringIds as AppStrings
import app.toast.ToastHelper
import com.dx.show.app.core.util.VideoPlayerManager
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.repository.ContentRepository
import com.dx.show.app.model.FeedVideoItem
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

internal suspend fun FeedDetailFragment.refreshPlayInfoTask(
    delayMs: Long,
    item: FeedVideoItem,
    currentState: VideoPlayerManager.PlayerSnapshot?,
    resetProgress: Boolean
) {
    try {
        delay(delayMs)
        if (!canAutoPlay()) return
        if (currentFeedItem()?.id != item.id) return
        val vo        = ContentRepository.fetchVideoPlayInfo(item.id)
        // Throwing here sends a mismatched response through the catch below rather than applying
        // it.
        if (vo.videoId != item.id) throw IllegalStateException("播放信息返回的视频不一致")
        // Rechecked because the fetch suspends and the current item may have changed meanwhile.
        if (!canAutoPlay() || currentFeedItem()?.id != item.id) return
        val latestItem = currentFeedItem() ?: return
        // Copies from the latest current item rather than the passed one, keeping any changes made
        // during the fetch.
        val updatedItem = latestItem.copy(
            videoUrl           = vo.videoUrl ?: "",
            playInfoList       = vo.playInfoList,
            defaultQuality     = vo.defaultQuality,
            mediaId            = vo.mediaId,
            playbackStatus     = vo.playbackStatus,
            width              = vo.width ?: latestItem.width,
            height             = vo.height ?: latestItem.height,
            playUrlExpireAt    = vo.playUrlExpireAt
        )
        if (currentState != null && currentState.videoKey == itemKey(item)) {
            // playWhenReady is forced true when resetProgress is set; otherwise the snapshot's
            // value is kept.
            playbackState = currentState.copy(videoKey = itemKey(updatedItem), playWhenReady = resetProgress || currentState.playWhenReady)
        }
        viewModel.replaceItem(updatedItem)
    } catch (e: CancellationException) { throw e } catch (e: Exception) {
        CrashLogger.error("FeedDetailFragment", "refresh media playback failed", e)
        val appEx = e as? AppException
        if (appEx?.errorCode == "1116") excludedIds.add(item.id)
        if (currentFeedItem()?.id == item.id && canAutoPlay()) {
            statusRetryCounts[item.id] = 3
            currentState?.let { playbackState = it }
            viewModel.replaceItem((currentFeedItem() ?: item).copy(playbackStatus = "UNAVAILABLE"))
            ToastHelper.showToast(e.message ?: getString(AppStrings.refreshPlayInfoFailed), ToastType.Confirmation)
        }
    } finally {
        // Clear the session only while this coroutine still owns it.
        if (sessionJob == coroutineContext[Job]) { lastRoomId = null; sessionJob = null }
    }
    // Reached only after success or a handled error, since early returns and rethrown cancellation
    // skip it.
    val shownItem = currentFeedItem()
    if (canAutoPlay() && shownItem?.id == item.id) runWhenAttached("media_play_info_refreshed") { scheduleVideoLoad(shownItem, true, 0L, true) }
}
