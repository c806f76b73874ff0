/*
 * Fetches play info for one episode, builds a server item on the default dispatcher, merges its
 * progress into the pager's current item and pushes refreshed like, favorite and comment counts.
 * After each suspension the request generation and expected cache key are checked again, and a
 * response that no longer matches is dropped. The finally block runs cleanup whether the sync
 * completes, returns early or throws.
 */
package com.dx.show.ui.fragments.home

import com.dx.show.app.data.repository.DramaRepository
import com.dx.show.app.data.repository.ShortDramaProgressCache
import app.model.ShortDramaItem
import app.model.buildCacheKey
import app.model.toFallbackProgress
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.logging.CrashLogger

/**
 * Async: sync play state from server for an episode.
 */
internal suspend fun ShortDramaPlayerFragment.syncPlayItem(
    dramaId: Long,
    episodeNo: Int,
    requestId: Int,
    position: Int,
    inputItem: ShortDramaItem,
    expected: String
) {
    // requestId is compared with the fragment's generation, and a mismatch marks this sync as
    // superseded.
    fun isCurrent() = requestId == generation
    fun isStillCurrent(expectedKey: String) = isCurrent() && checkSameVideo(position, inputItem.id, episodeNo, expectedKey)
    // Cleanup runs only while this request is current, so a late finish does not clear state set
    // up by a newer sync.
    fun finishSync() { if (isCurrent()) { setEpisodeKey(""); clearManualSelection(position, expected); saveCurrentProgressStatic() } }
    try {
        val resp = DramaRepository.getPlayInfo(dramaId, episodeNo)
        val data = resp
        val ep = data.episode
        if (!isStillCurrent(expected)) return
        val cur = pagerAdapter.getResolvedItem(position) ?: return
        // Server values are used when present and positive, otherwise the requested episode number
        // and the page's own episode video id; ep.id of 0 keeps cur.episodeVideoId.
        val rDrama = data.drama; val rId = rDrama?.id ?: ep?.dramaId; val eNo = ep?.episodeNo?.takeIf { it > 0 } ?: episodeNo; val eId = ep?.id?.takeIf { it > 0L } ?: cur.episodeVideoId
        // A null or zero server drama id is accepted, and only a different positive id rejects the
        // response.
        if (rId != null && rId > 0 && rId != dramaId) return
        // Video ids are compared only when both are positive, so an unknown id on either side does
        // not block the update.
        if (cur.id != inputItem.id || cur.currentEpisode != episodeNo || eNo != episodeNo || cur.episodeVideoId > 0L && eId > 0L && cur.episodeVideoId != eId) return
        // Built on the default dispatcher
        val serverItem = withContext(Dispatchers.Default) {
            PlayItemFetcher(data, inputItem).fetch()
        }
        if (!isStillCurrent(expected) || serverItem.id.toLongOrNull() != dramaId || serverItem.currentEpisode != episodeNo) return
        // The page is read again because it may have changed while the item was built.
        val latest = pagerAdapter.getResolvedItem(position) ?: return
        if (latest.id != inputItem.id || latest.currentEpisode != episodeNo || latest.buildCacheKey(latest.videoUrl) != expected || (latest.episodeVideoId > 0L && eId > 0L && latest.episodeVideoId != eId)) return
        val prog = mergeItemProgress(serverItem, latest, eId)
        if (!isStillCurrent(expected)) return
        val currentKey = latest.buildCacheKey(latest.videoUrl)
        if (currentKey != expected) return
        val updated = computeUpdatedItem(latest, eId, prog.progressMs, prog.durationMs) ?: return
        val updatedKey = updated.buildCacheKey(updated.videoUrl)
        // The pending expected key is cleared only when it names this video, before or after the
        // update.
        if (expectedVideoKey == currentKey || expectedVideoKey == updatedKey) expectedVideoKey = ""
        ShortDramaProgressCache.reportCurrentProgress(updated.toFallbackProgress())
        // Updating can change the cache key, so the check now uses updatedKey.
        if (!isStillCurrent(updatedKey)) return
        saveProgress(updated, updated.progressMs, updated.durationMs)
        // Each count prefers the episode value, then the drama value, then what the page already
        // shows.
        pagerAdapter.updateCounts(
            latest.id, episodeNo, eId,
            ep?.liked ?: data.drama?.liked ?: latest.isLiked,
            ep?.likeCount?.let { formatPlayCountFromFragment(it) } ?: data.drama?.let { formatPlayCountFromFragment(it.likeCount) } ?: latest.likeCountText,
            ep?.favorited ?: data.drama?.favorited ?: latest.isCollected,
            ep?.favoriteCount?.let { formatPlayCountFromFragment(it) } ?: data.drama?.let { formatPlayCountFromFragment(it.favoriteCount) } ?: latest.collectCountText,
            ep?.commentCount?.let { formatPlayCountFromFragment(it) } ?: data.drama?.let { formatPlayCountFromFragment(it.commentCount) } ?: latest.commentCountText
        )
    } catch (exc: Throwable) {
        // Cancellation is rethrown so it keeps propagating, and other errors are only logged.
        if (exc is CancellationException) throw exc
        CrashLogger.w(exc)
    } finally {
        finishSync()
    }
}
