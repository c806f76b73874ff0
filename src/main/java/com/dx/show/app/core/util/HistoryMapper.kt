/*
 * Converts history records and favorites into the list models for the drama, video and article
 * screens. Each history pipeline filters by contentType and a non-null contentId, then sorts by
 * visitTime descending. It then expands every record into a header plus a content item through a
 * per-type mapper, and keeps only the first header for each date. Each favorite pipeline filters
 * by contentType and drops entries whose mapper returns null. The internal helpers here build the
 * keys, progress labels, author names, avatars and clamped counts that the mapper objects share.
 */
package com.dx.show.app.core.util

import com.dx.show.app.data.model.entities.FavoriteVO
import com.dx.show.app.data.model.entities.HistoryRecordVO
import com.dx.show.app.data.model.entities.UserSummaryVO
import com.dx.show.app.data.model.entities.UserVideoVO
import com.dx.show.app.model.SocialPostItem
import app.model.FeedBlock
import app.model.FeedItem
import feed.PostFeedItem
import app.model.PostItem
import app.model.ShortDramaItem
import app.resources.DrawableIds as Drawables
import com.dx.show.app.core.util.ShowNameFormatter as NicknameResolver

/**
 * Returns an empty string when there is no user, or when the avatar is blank or is the literal
 * text null in any letter case.
 */
private fun validAvatarUrl(user: UserSummaryVO?): String {
    val avatar = user?.avatar?.takeIf { it.isNotBlank() && !it.equals("null", true) }
    return avatar.orEmpty()
}

private fun creatorName(user: UserSummaryVO?, creatorId: String): String =
    NicknameResolver.getUserSummaryName(user, creatorId)

/**
 * Clamps a Long count into 0..Int.MAX_VALUE before narrowing it, so -5 gives 0 and 3_000_000_000
 * gives 2147483647 rather than wrapping.
 */
internal fun toClampedInt(value: Long): Int {
    return value.coerceIn(0, Int.MAX_VALUE.toLong()).toInt()
}

// Keeps only the first date header with a given title; content items always pass.
private fun Sequence<FeedItem>.distinctDramaHeaders(): Sequence<FeedItem> {
    // Set.add returns false for a title already present, and that is what drops a repeated header.
    // The set lives with the returned sequence, so a second pass would drop every header. The
    // callers here consume it once with toList.
    val seenHeaders = mutableSetOf<String>()
    return filter { item ->
        when (item) {
            is FeedItem.Section -> {
                seenHeaders.add(item.title)
            }
            is FeedItem.Content -> {
                true
            }
        }
    }
}

/**
 * Same header de-duplication as distinctDramaHeaders, applied to video section blocks.
 */
private fun Sequence<FeedBlock>.distinctVideoHeaders(): Sequence<FeedBlock> {
    val seenHeaders = mutableSetOf<String>()
    return filter { item ->
        when (item) {
            is FeedBlock.SectionBlock -> {
                seenHeaders.add(item.title)
            }
            is FeedBlock.ContentBlock -> {
                true
            }
        }
    }
}

/**
 * Same header de-duplication, applied to article title sections.
 */
private fun Sequence<PostFeedItem>.distinctArticleHeaders(): Sequence<PostFeedItem> {
    val seenHeaders = mutableSetOf<String>()
    return filter { item ->
        when (item) {
            is PostFeedItem.TitleSection -> {
                seenHeaders.add(item.title)
            }
            is PostFeedItem.ContentItem -> {
                true
            }
        }
    }
}

/**
 * Joins contentType, contentId and visitTime with colons. Type 4, id 17 and visit time V give
 * 4:17:V, and a null id gives 4::V. Two visits to the same content at different times therefore
 * get different keys.
 */
internal fun buildRecordKey(record: HistoryRecordVO): String {
    return listOf(
        record.contentType.toString(),
        record.contentId?.toString().orEmpty(),
        record.visitTime.orEmpty(),
    ).joinToString(":")
}

/**
 * Joins the progress label and, when the total is above 0, a label built from the total, with a
 * middle dot and skipping blank parts. With no watch text, episode 3 of 10 yields both labels,
 * while episode 0 of 0 yields an empty string.
 */
internal fun buildSubtitle(record: HistoryRecordVO): String {
    val progressText = buildProgressText(record)
    val totalText = record.dramaTotalEpisodeCount.takeIf { it > 0 }?.let { "共${it}集" }.orEmpty()
    return listOf(progressText, totalText).filterNot { it.isBlank() }.joinToString(" · ")
}

/**
 * Uses dramaWatchText when trimToNull returns a value. Otherwise it builds a label around
 * dramaEpisodeNo if that number is above 0, and returns an empty string if not.
 */
internal fun buildProgressText(record: HistoryRecordVO): String {
    return NicknameResolver.trimToNull(record.dramaWatchText)
        ?: record.dramaEpisodeNo.takeIf { it > 0 }?.let { "看到第${it}集" }.orEmpty()
}

/**
 * Applies the same blank and literal-null rejection as validAvatarUrl to the record's author
 * avatar.
 */
internal fun normalizeAvatar(record: HistoryRecordVO): String {
    return record.authorAvatar
        ?.takeIf { it.isNotBlank() && !it.equals("null", true) }
        .orEmpty()
}

/**
 * Returns the nickname as is when trimToNull keeps it. Otherwise the show id, or failing that
 * creatorId, goes to formatShowIdText, which receives null when all three are missing.
 */
internal fun resolveAuthorName(record: HistoryRecordVO, creatorId: String): String {
    val authorName = NicknameResolver.trimToNull(record.authorNickname)
    if (authorName != null) return authorName
    val showId = NicknameResolver.trimToNull(record.authorShowId?.toString())
    return NicknameResolver.formatShowIdText(showId ?: NicknameResolver.trimToNull(creatorId))
}

internal fun buildVideoItem(
    video: UserVideoVO,
    favoriteTime: String?,
): PostItem {
    // The embedded author's userId takes precedence over the video's own userId, and with neither
    // the id is an empty string.
    val authorId = (video.author?.userId ?: video.userId)?.toString().orEmpty()
    val creatorId = authorId
    val videoUrl = video.videoUrl.orEmpty()
    val cover = video.coverUrl.orEmpty()
    // imageUrl falls back to the video URL when the cover is blank, and date prefers a non-blank
    // favorite time over the publish time. Every count is clamped, and shareCount is turned into
    // text after clamping. Both collected flags are forced to true and isFollowed to false.
    return PostItem(
        id = video.id?.toString().orEmpty(),
        imageRes = Drawables.placeholder,
        imageUrl = cover.ifBlank { videoUrl },
        width = video.width,
        height = video.height,
        mediaId = video.mediaId,
        playbackStatus = video.playbackStatus,
        defaultQuality = video.defaultQuality,
        playUrlExpireAt = video.playUrlExpireAt,
        playInfoList = video.playInfoList,
        videoUrl = videoUrl,
        title = video.description.orEmpty(),
        date = favoriteTime?.takeIf { it.isNotBlank() } ?: video.publishTime.orEmpty(),
        cornerRadiusDp = 0f,
        showCollected = true,
        creatorId = creatorId,
        nickname = creatorName(video.author, creatorId),
        avatarUrl = validAvatarUrl(video.author),
        location = video.locationName.orEmpty(),
        likedCount = toClampedInt(video.likeCount),
        commentCount = toClampedInt(video.commentCount),
        browseCount = toClampedInt(video.playCount),
        collectedCount = toClampedInt(video.favoriteCount),
        shareCount = toClampedInt(video.shareCount).toString(),
        latitude = video.latitude,
        longitude = video.longitude,
        isLiked = video.liked,
        isCollected = true,
        isFollowed = false,
    )
}

/**
 * Drama history comes out newest visit first, with each date header followed by its cards. Sorting
 * compares visitTime as text, so a null visitTime sorts as an empty string and lands last under
 * the fallback header. Sorting happens before flatMap, so the header kept for each date is emitted
 * by that date's most recent record.
 */
fun List<HistoryRecordVO>.toDramaSections(): List<FeedItem> {
    return asSequence()
        .filter(DramaTypeFilter)
        .filter(DramaIdFilter)
        .sortedByDescending { it.visitTime.orEmpty() }
        .flatMap(DramaRecordMapper)
        .distinctDramaHeaders()
        .toList()
}

/**
 * Video counterpart of toDramaSections, producing FeedBlock section and content blocks.
 */
fun List<HistoryRecordVO>.toVideoSections(): List<FeedBlock> {
    return asSequence()
        .filter(VideoTypeFilter)
        .filter(VideoIdFilter)
        .sortedByDescending { it.visitTime.orEmpty() }
        .flatMap(VideoRecordMapper)
        .distinctVideoHeaders()
        .toList()
}

/**
 * Article counterpart, producing PostFeedItem title sections and content items.
 */
fun List<HistoryRecordVO>.toArticleSections(): List<PostFeedItem> {
    return asSequence()
        .filter(ArticleTypeFilter)
        .filter(ArticleIdFilter)
        .sortedByDescending { it.visitTime.orEmpty() }
        .flatMap(ArticleRecordMapper)
        .distinctArticleHeaders()
        .toList()
}

/**
 * Keeps favorites with contentType 4, drops those without a drama, and marks every remaining card
 * as collected. Input order is kept and nothing is sorted.
 */
fun List<FavoriteVO>.toFavoriteDramas(): List<ShortDramaItem> {
    return asSequence()
        .filter(FavoriteDramaTypeFilter)
        .mapNotNull(FavoriteDramaMapper)
        .map(FavoriteDramaItemCopier)
        .toList()
}

/**
 * Favorites with contentType 1 that have a video, kept in input order.
 */
fun List<FavoriteVO>.toFavoriteVideos(): List<PostItem> {
    return asSequence()
        .filter(FavoriteVideoTypeFilter)
        .mapNotNull(FavoriteVideoMapper)
        .toList()
}

/**
 * Favorites with contentType 2 that have a moment, kept in input order.
 */
fun List<FavoriteVO>.toFavoriteArticles(): List<SocialPostItem> {
    return asSequence()
        .filter(FavoriteArticleTypeFilter)
        .mapNotNull(FavoriteArticleMapper)
        .toList()
}
