/*
 * Converts drama API value objects into ShortDramaItem and ShortDramaRankItem display models, and
 * converts in both directions between ShortDramaItem and FeedVideoItem. Card and detail objects
 * map straight across. Episode and play responses are laid onto an existing ShortDramaItem passed
 * as fallback, so fields the response leaves null or blank keep the values already held. Counts
 * are rendered by formatCountWithSuffix and tag text by buildTagLabel. All localized text is read
 * through getString from the application that ApplicationHolder returns.
 */
package com.dx.show.app.core.util

import app.init.ApplicationHolder
import com.dx.show.app.data.model.entities.CursorPageVO
import com.dx.show.app.data.model.entities.DramaCardVO
import com.dx.show.app.data.model.entities.DramaDetailVO
import com.dx.show.app.data.model.entities.DramaEpisodeVO
import com.dx.show.app.data.model.entities.DramaPlayVO
import com.dx.show.app.data.model.entities.DramaTagVO
import com.dx.show.app.data.model.entities.mapRecords
import com.dx.show.app.model.FeedVideoItem
import app.model.ShortDramaItem
import app.model.ShortDramaRankItem
import app.resources.ResourceIds
import java.util.Locale

/**
 * Null text fields become empty strings. The episode total falls back to the updated count, and
 * the last-watched episode is clamped to that total. Only the play count carries a unit suffix;
 * like, comment and favorite counts are bare numbers.
 */
fun DramaCardVO.toCardModel(): ShortDramaItem {
    return ShortDramaItem(
        id = this.id?.toString().orEmpty(),
        title = this.title.orEmpty(),
        subtitle = buildCardTagSummary(),
        playCountText = this.playCount.formatCountWithSuffix(getString(ResourceIds.playCountSuffix)),
        dramaRecordNumber = this.dramaRecordNumber.orEmpty(),
        episodeCount = getCardEpisodeTotal(),
        currentEpisode = getCardLastWatchEpisode(),
        likeCountText = this.likeCount.formatCountWithSuffix(),
        commentCountText = this.commentCount.formatCountWithSuffix(),
        collectCountText = this.favoriteCount.formatCountWithSuffix(),
        progressMs = this.progressMs.coerceAtLeast(0),
        coverUrl = this.coverUrl.orEmpty()
    )
}

/**
 * Maps the same fields as toCardModel, plus the introduction and the like and favorite flags,
 * where null reads as false. The video URL comes only from the caller and is empty by default.
 */
fun DramaDetailVO.toDetailModel(videoUrl: String = ""): ShortDramaItem {
    return ShortDramaItem(
        id = this.id?.toString().orEmpty(),
        title = this.title.orEmpty(),
        subtitle = buildDetailTagSummary(),
        playCountText = this.playCount.formatCountWithSuffix(getString(ResourceIds.playCountSuffix)),
        description = this.introduction.orEmpty(),
        videoUrl = videoUrl,
        dramaRecordNumber = this.dramaRecordNumber.orEmpty(),
        episodeCount = getDetailEpisodeTotal(),
        currentEpisode = getDetailLastWatchEpisode(),
        likeCountText = this.likeCount.formatCountWithSuffix(),
        commentCountText = this.commentCount.formatCountWithSuffix(),
        collectCountText = this.favoriteCount.formatCountWithSuffix(),
        progressMs = this.progressMs.coerceAtLeast(0),
        isLiked = this.liked == true,
        isCollected = this.favorited == true,
        coverUrl = this.coverUrl.orEmpty()
    )
}

/**
 * The episode number is the episode's own if positive, otherwise the fallback's current episode if
 * positive, otherwise 0. For example, a null episodeNo with fallback currentEpisode 3 gives 3. The
 * video URL, width and height are always replaced, even when null or empty. Counts, flags and the
 * episode id keep the fallback's values when the episode leaves them null.
 */
fun DramaEpisodeVO.applyEpisode(fallback: ShortDramaItem): ShortDramaItem {
    val targetEpisodeNo = this.episodeNo?.takeIf { it > 0 }
        ?: fallback.currentEpisode.takeIf { it > 0 }
        ?: 0
    return fallback.copy(
        videoUrl = this.videoUrl.orEmpty(),
        width = this.width,
        height = this.height,
        episodeVideoId = this.id ?: fallback.episodeVideoId,
        currentEpisode = targetEpisodeNo,
        loadedEpisodeNo = targetEpisodeNo,
        likeCountText = this.likeCount?.formatCountWithSuffix() ?: fallback.likeCountText,
        commentCountText = this.commentCount?.formatCountWithSuffix() ?: fallback.commentCountText,
        collectCountText = this.favoriteCount?.formatCountWithSuffix() ?: fallback.collectCountText,
        progressMs = this.progressMs.coerceAtLeast(0),
        durationMs = this.durationMs.coerceAtLeast(0),
        isLiked = this.liked ?: fallback.isLiked,
        isCollected = this.favorited ?: fallback.isCollected,
        coverUrl = this.coverUrl?.takeIf { it.isNotBlank() } ?: fallback.coverUrl
    )
}

/**
 * Starts from the drama's detail model, or from the fallback when there is no drama, then resolves
 * each field in the order episode, drama, fallback. For example, a null episode likeCount with
 * drama likeCount 12000 gives "1.2" plus the ten-thousand unit. The description comes only from
 * the drama and is blank without one. The video URL, width and height come only from the episode
 * and reset to empty or 0 without one. The share text and coverRes are always kept from the
 * fallback.
 */
fun DramaPlayVO.toPlayModel(fallback: ShortDramaItem): ShortDramaItem {
    val drama = this.drama
    val episode = this.episode
    // The id is resolved as drama id, then the episode's dramaId, then the fallback id parsed as a
    // number; a non-numeric fallback id yields null here and is restored by ifBlank below.
    val dramaId = drama?.id ?: episode?.dramaId ?: fallback.id.toLongOrNull()
    val targetEpisodeNo = episode?.episodeNo?.takeIf { it > 0 } ?: fallback.currentEpisode.takeIf { it > 0 } ?: 0
    return drama?.toDetailModel().orDefault(fallback).copy(
        id = dramaId?.toString().orEmpty().ifBlank { fallback.id },
        title = drama?.title.orEmpty().ifBlank { fallback.title },
        subtitle = drama?.buildDetailTagSummary().orEmpty().ifBlank { fallback.subtitle },
        playCountText = drama?.let { it.playCount.formatCountWithSuffix(getString(ResourceIds.playCountSuffix)) }
            .orEmpty()
            .ifBlank { fallback.playCountText },
        description = drama?.introduction.orEmpty(),
        dramaRecordNumber = drama?.dramaRecordNumber.orEmpty().ifBlank { fallback.dramaRecordNumber },
        episodeCount = drama?.getDetailEpisodeTotal()?.takeIf { it > 0 } ?: fallback.episodeCount,
        currentEpisode = targetEpisodeNo,
        likeCountText = episode?.likeCount?.formatCountWithSuffix()
            ?: drama?.likeCount?.formatCountWithSuffix()
            ?: fallback.likeCountText,
        commentCountText = episode?.commentCount?.formatCountWithSuffix()
            ?: drama?.commentCount?.formatCountWithSuffix()
            ?: fallback.commentCountText,
        collectCountText = episode?.favoriteCount?.formatCountWithSuffix()
            ?: drama?.favoriteCount?.formatCountWithSuffix()
            ?: fallback.collectCountText,
        shareCountText = fallback.shareCountText,
        videoUrl = episode?.videoUrl.orEmpty(),
        width = episode?.width ?: 0,
        height = episode?.height ?: 0,
        episodeVideoId = episode?.id ?: fallback.episodeVideoId,
        loadedEpisodeNo = targetEpisodeNo,
        progressMs = (episode?.progressMs ?: drama?.progressMs ?: fallback.progressMs).coerceAtLeast(0),
        durationMs = (episode?.durationMs ?: fallback.durationMs).coerceAtLeast(0),
        nextEpisodeNo = this.nextEpisodeNo,
        isLiked = episode?.liked ?: drama?.liked ?: fallback.isLiked,
        isCollected = episode?.favorited ?: drama?.favorited ?: fallback.isCollected,
        coverUrl = episode?.coverUrl?.takeIf { it.isNotBlank() }
            ?: drama?.coverUrl.orEmpty().ifBlank { fallback.coverUrl },
        coverRes = fallback.coverRes
    )
}

/**
 * The episode number defaults to 1 here, where the other mappers use 0. The title falls through
 * the episode title, then the description, then a default resource string. Integer counts are
 * widened to Long for formatting, while the share count is copied as text.
 */
fun FeedVideoItem.fromFeedVideoItem(): ShortDramaItem {
    val targetEpisodeNo = this.episodeNo.takeIf { it > 0 } ?: 1
    return ShortDramaItem(
        id = this.dramaId.ifBlank { this.id },
        title = this.title.ifBlank { this.episodeTitle }.ifBlank { this.description }.ifBlank { getString(ResourceIds.defaultDramaTitle) },
        description = this.description,
        dramaRecordNumber = this.dramaRecordNumber,
        currentEpisode = targetEpisodeNo,
        likeCountText = this.likedCount.toLong().formatCountWithSuffix(),
        commentCountText = this.commentCount.toLong().formatCountWithSuffix(),
        collectCountText = this.collectedCount.toLong().formatCountWithSuffix(),
        shareCountText = this.shareCount,
        videoUrl = this.videoUrl,
        width = this.width,
        height = this.height,
        episodeVideoId = this.resolvedEpisodeVideoId,
        loadedEpisodeNo = targetEpisodeNo,
        progressMs = this.progressMs.coerceAtLeast(0),
        durationMs = this.durationMs.coerceAtLeast(0),
        isLiked = this.isLiked,
        isCollected = this.isCollected,
        coverUrl = this.coverUrl
    )
}

/**
 * Writes this item back onto a copy of the feed item. The fallback id is replaced only when blank,
 * and then only by a positive episode video id. videoType and contentType are always overwritten.
 * Display count texts are turned back into numbers with parseCount only when non-blank. The
 * description, size, URL, progress and flags always come from this item.
 */
fun ShortDramaItem.mergeToFeedVideoItem(fallback: FeedVideoItem): FeedVideoItem {
    val resolvedEpisodeVideoId = this.episodeVideoId.takeIf { it > 0L } ?: fallback.episodeVideoId
    return fallback.copy(
        id = fallback.id.ifBlank { resolvedEpisodeVideoId.takeIf { it > 0L }?.toString().orEmpty() },
        videoType = 2,
        contentType = 4,
        episodeVideoId = resolvedEpisodeVideoId,
        dramaId = this.id.ifBlank { fallback.dramaId },
        dramaRecordNumber = this.dramaRecordNumber.ifBlank { fallback.dramaRecordNumber },
        episodeNo = this.currentEpisode.takeIf { it > 0 } ?: fallback.episodeNo,
        episodeTitle = this.currentEpisode.takeIf { it > 0 }?.let { getString(ResourceIds.episodeTitleFormat, it) }.orEmpty().ifBlank { fallback.episodeTitle },
        title = this.title.ifBlank { fallback.title },
        description = this.description,
        commentCount = this.commentCountText.takeIf { it.isNotBlank() }?.let(String::parseCount) ?: fallback.commentCount,
        likedCount = this.likeCountText.takeIf { it.isNotBlank() }?.let(String::parseCount) ?: fallback.likedCount,
        collectedCount = this.collectCountText.takeIf { it.isNotBlank() }?.let(String::parseCount) ?: fallback.collectedCount,
        shareCount = this.shareCountText.ifBlank { fallback.shareCount },
        coverUrl = this.coverUrl.ifBlank { fallback.coverUrl },
        width = this.width,
        height = this.height,
        videoUrl = this.videoUrl,
        progressMs = this.progressMs.coerceAtLeast(0),
        durationMs = this.durationMs.coerceAtLeast(0),
        isLiked = this.isLiked,
        isCollected = this.isCollected
    )
}

/**
 * Each count carries its own suffix resource. The description holds the update status rather than
 * any introduction text.
 */
fun DramaCardVO.toCardStatsModel(): ShortDramaRankItem {
    return ShortDramaRankItem(
        id = this.id?.toString().orEmpty(),
        title = this.title.orEmpty(),
        subtitle = buildCardTagSummary(),
        followingText = this.followCount.formatCountWithSuffix(getString(ResourceIds.followCountSuffix)),
        likeText = this.likeCount.formatCountWithSuffix(getString(ResourceIds.likeCountSuffix)),
        description = buildUpdateStatus(),
        playCountText = this.playCount.formatCountWithSuffix(getString(ResourceIds.playCountSuffix)),
        dramaRecordNumber = this.dramaRecordNumber.orEmpty(),
        coverUrl = this.coverUrl.orEmpty()
    )
}

fun CursorPageVO<DramaCardVO>.mapCardModelPage(): CursorPageVO<ShortDramaItem> {
    return mapRecords { drama -> drama.toCardModel() }
}

fun CursorPageVO<DramaCardVO>.mapCardStatsPage(): CursorPageVO<ShortDramaRankItem> {
    return mapRecords { drama -> drama.toCardStatsModel() }
}

fun DramaCardVO.buildCardTagSummary(): String {
    return buildTagLabel(this.primaryCategoryName, this.plotTags, this.roleTags)
}

/**
 * For example, totalEpisodeCount 80 with updateEpisodeCount 30 gives the "30 of 80" form. Updated
 * 90 against total 80 is clamped to "80 of 80". With no total, the total falls back to the updated
 * count, so updated 30 gives "30 of 30". When neither count is positive, the tag summary is
 * returned instead.
 */
fun DramaCardVO.buildUpdateStatus(): String {
    val total = getCardEpisodeTotal()
    val current = this.updateEpisodeCount?.takeIf { it > 0 }
    return when {
        current != null && total > 0 -> getString(ResourceIds.updatedOfTotalEpisodes, minOf(current, total), total)
        current != null -> getString(ResourceIds.updatedEpisodes, current)
        total > 0 -> getString(ResourceIds.totalEpisodes, total)
        else -> buildCardTagSummary()
    }
}

fun DramaDetailVO.buildDetailTagSummary(): String {
    return buildTagLabel(this.primaryCategoryName, this.plotTags, this.roleTags)
}

// Joins the first two non-blank tag names by sort order, or falls back to the category name.
fun buildTagLabel(
    primaryCategoryName: String?,
    plotTags: List<DramaTagVO>,
    roleTags: List<DramaTagVO>
): String {
    // Plot tags come before role tags, and sortedBy is stable, so tags with equal sort values keep
    // that order. Null or blank names are dropped before take(2). For example, plot [B, sort 2]
    // and role [A, sort 1] give "A · B".
    return (plotTags + roleTags)
        .sortedBy { it.sort }
        .mapNotNull { it.tagName?.takeIf(String::isNotBlank) }
        .take(2)
        .joinToString(" \u00b7 ")
        .ifEmpty { primaryCategoryName.orEmpty() }
}

/**
 * Non-positive counts count as missing. For example, total 0 with updated 12 gives 12, and when
 * neither count is positive the result is 0.
 */
fun DramaCardVO.getCardEpisodeTotal(): Int {
    return this.totalEpisodeCount?.takeIf { it > 0 }
        ?: this.updateEpisodeCount?.takeIf { it > 0 }
        ?: 0
}

fun DramaDetailVO.getDetailEpisodeTotal(): Int {
    return this.totalEpisodeCount?.takeIf { it > 0 }
        ?: this.updateEpisodeCount?.takeIf { it > 0 }
        ?: 0
}

/**
 * Clamped to the episode total, so last watch 15 with total 12 gives 12. With no known total,
 * coerceAtMost(0) turns any last-watch value into 0.
 */
fun DramaCardVO.getCardLastWatchEpisode(): Int {
    return this.lastWatchEpisodeNo?.takeIf { it > 0 }?.coerceAtMost(getCardEpisodeTotal()) ?: 0
}

fun DramaDetailVO.getDetailLastWatchEpisode(): Int {
    return this.lastWatchEpisodeNo?.takeIf { it > 0 }?.coerceAtMost(getDetailEpisodeTotal()) ?: 0
}

// Counts from ten thousand upwards are shown in units of ten thousand or a hundred million.
fun Long.formatCountWithSuffix(suffix: String = ""): String {
    // Negative counts are shown as 0. For example, 9999 gives "9999", and 123456 gives 12.3456,
    // shown as "12.3" plus the ten-thousand unit. The suffix is appended after any unit.
    val safeCount = coerceAtLeast(0L)
    val base = when {
        safeCount >= 100_000_000L -> (safeCount / 100_000_000.0).formatDecimalWithUnit(getString(ResourceIds.unitHundredMillion))
        safeCount >= 10_000L -> (safeCount / 10_000.0).formatDecimalWithUnit(getString(ResourceIds.unitTenThousand))
        else -> safeCount.toString()
    }
    return "$base$suffix"
}

fun ShortDramaItem?.orDefault(fallback: ShortDramaItem): ShortDramaItem {
    return this ?: fallback
}

fun Double.formatDecimalWithUnit(unit: String): String {
    // Locale.CHINA fixes the decimal separator as '.', which is what removeSuffix(".0") matches;
    // under a comma locale, "2,0" would keep its zero. %.1f rounds, so 2.96 becomes "3.0" and then
    // "3".
    return String.format(Locale.CHINA, "%.1f", this).removeSuffix(".0") + unit
}

/**
 * With no arguments, the resource text is returned as it is, so a literal % in it is not parsed as
 * a format specifier. Only calls that pass arguments go through formatting.
 */
fun getString(resId: Int, vararg args: Any): String {
    return if (args.isEmpty()) {
        ApplicationHolder.getApplication().getString(resId)
    } else {
        ApplicationHolder.getApplication().getString(resId, *args)
    }
}
