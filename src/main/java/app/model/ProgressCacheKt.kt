/*
 * Converts a short-drama item's playback state to and from cached progress records.
 * toCachedProgress rejects bad ids and episode numbers, toFallbackProgress always returns a
 * record, and toIntClamped keeps milliseconds in Int range. syncProgress looks up the cache by
 * numeric drama id and picks cache or item values field by field.
 */
package app.model

import com.dx.show.app.data.model.entities.ShortDramaCachedProgress
import com.dx.show.app.data.repository.ShortDramaProgressCache

fun ShortDramaCachedProgress.isValidProgress(): Boolean =
    id > 0L && episodeVideoId > 0L && episodeNo > 0

fun ShortDramaItem.isEpisodeSynced(): Boolean =
    videoUrl.isNotBlank() && loadedEpisodeNo == currentEpisode

/**
 * Uses loadedEpisodeNo and the URL, whereas buildBaseKey uses currentEpisode and omits the URL.
 */
fun ShortDramaItem.buildCacheKey(videoUrl: String): String =
    "${id}:${loadedEpisodeNo}:${episodeVideoId}:${videoUrl}"

fun ShortDramaItem.buildBaseKey(): String =
    "${id}:${currentEpisode}:${episodeVideoId}"

fun ShortDramaItem.toCachedProgress(
    progressMs: Long,
    durationMs: Long
): ShortDramaCachedProgress? {
    // A non-numeric or non-positive id, or an episode below 1, yields null instead of a record.
    val safeDramaId = id.toLongOrNull() ?: return null
    if (safeDramaId <= 0L) return null
    val safeEpisodeNo = currentEpisode.takeIf { it > 0 } ?: return null
    return ShortDramaCachedProgress(
        safeDramaId,
        episodeVideoId,
        safeEpisodeNo,
        progressMs.toIntClamped(),
        durationMs.toIntClamped(),
        System.currentTimeMillis()
    )
}

fun Long.toIntClamped(): Int {
    val safe = coerceAtLeast(0L)
    // For example, -5 becomes 0 and 3_000_000_000 becomes Int.MAX_VALUE.
    return if (safe > Int.MAX_VALUE.toLong()) Int.MAX_VALUE else safe.toInt()
}

fun ShortDramaItem.toFallbackProgress(): ShortDramaCachedProgress {
    val safeProgress = progressMs.toLong().coerceAtLeast(0L)
    val safeDuration = durationMs.toLong().coerceAtLeast(0L)
    // If validation fails, id and episode fall back to 0 and progress is zeroed, but the duration
    // is kept.
    return toCachedProgress(safeProgress, safeDuration) ?: ShortDramaCachedProgress(
        id.toLongOrNull()?.takeIf { it > 0L } ?: 0L,
        episodeVideoId,
        currentEpisode.takeIf { it > 0 } ?: 0,
        0,
        safeDuration.toIntClamped(),
        System.currentTimeMillis()
    )
}

// Merges the cached playback progress into this item when it belongs to the same episode.
suspend fun ShortDramaItem.syncProgress(): ShortDramaItem {
    val dramaIdValue = id.toLongOrNull()?.takeIf { it > 0L } ?: return this
    val cached = ShortDramaProgressCache.getCachedProgress(dramaIdValue) ?: return this
    // With a video id or URL the item keeps its own episode. Otherwise it takes the cached one,
    // capped at episodeCount, so cached 12 of 10 gives 10.
    val hasEpisodeContext = episodeVideoId > 0L || videoUrl.isNotBlank()
    val resolvedEpisode = if (hasEpisodeContext) {
        currentEpisode
    } else {
        val cachedEpisode = cached.episodeNo
        if (cachedEpisode > 0) {
            val total = episodeCount
            if (total > 0) minOf(cachedEpisode, total) else cachedEpisode
        } else {
            currentEpisode
        }
    }
    // Matches by video id when the item has one, or by episode number when the cache stored no
    // video id.
    val cachedMatchesCurrent = (episodeVideoId > 0L && cached.episodeVideoId == episodeVideoId) ||
        (cached.episodeVideoId <= 0L && cached.episodeNo == currentEpisode)
    val resolvedProgress = if (!hasEpisodeContext || cachedMatchesCurrent) {
        val cachedMs = cached.progressMs.coerceAtLeast(0)
        val currentMs = progressMs.coerceAtLeast(0)
        // Cached progress wins unless it is zero and the item's is positive, so cached 0 and
        // current 4000 keeps 4000.
        if (cachedMs > 0 || currentMs <= 0) cachedMs else currentMs
    } else {
        progressMs
    }
    val resolvedDuration = if (!hasEpisodeContext || cachedMatchesCurrent) {
        maxOf(cached.durationMs, durationMs)
    } else {
        durationMs
    }
    return copy(
        currentEpisode = resolvedEpisode,
        progressMs = resolvedProgress,
        durationMs = resolvedDuration
    )
}
