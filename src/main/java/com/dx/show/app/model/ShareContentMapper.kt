/*
 * Builds share payloads (AppShareContent) for live rooms, feed videos, social posts and short
 * dramas, and reads JSON payloads whose content sits under a "data" object. Feed videos flagged as
 * short drama are first converted by toShortDramaItem, then mapped by shortDramaShareContent, and
 * finally get targetId and episodeNo overwritten from the feed item. parseShortDrama,
 * isValidPayload and extractId all go through parsePayloadData, which returns null for blank,
 * oversized or malformed input. Because of that, callers get null, false or an empty string rather
 * than an exception. The only shared state is one Gson instance.
 */
package com.dx.show.app.model

import com.dx.show.app.data.model.entities.LiveRoomVO
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import app.resources.DrawableIds
import app.model.ShareContentType
import app.model.ShortDramaItem

object ShareContentMapper {
    /**
     * Reused by every parseShortDrama call; the object holds no other state.
     */
    private val gson = Gson()

    fun liveShareContent(item: LiveRoomVO): AppShareContent {
        return AppShareContent(
            type = ShareContentType.Live,
            contentId = item.id,
            title = item.title.trim(),
            description = "快来一起看直播",
            thumbnailUrl = item.coverUrl,
        )
    }

    fun feedVideoShareContent(item: FeedVideoItem): AppShareContent {
        if (item.isShortDrama) {
            // The final copy takes targetId from the trimmed dramaId even when it is blank, while
            // the converted item's id falls back to id; episodeNo 0 gives currentEpisode 1 inside
            // the conversion but null here.
            return shortDramaShareContent(item.toShortDramaItem()).copy(
                targetId = item.dramaId.trim(),
                episodeNo = item.episodeNo.takeIf { it > 0 },
            )
        }
        return AppShareContent(
            type = ShareContentType.ShortVideo,
            contentId = item.id,
            title = item.title.trim().ifBlank { item.description.trim() },
            description = item.description.trim(),
            thumbnailUrl = item.coverUrl,
            thumbnailRes = item.coverRes,
        )
    }

    fun socialPostShareContent(item: SocialPostItem): AppShareContent {
        val (coverUrl, coverRes) = item.firstMediaCover()
        return AppShareContent(
            type = ShareContentType.SocialDetail,
            contentId = item.id,
            title = item.nickname.trim().ifBlank { item.content.trim() },
            description = item.content.trim(),
            thumbnailUrl = coverUrl,
            thumbnailRes = coverRes,
        )
    }

    fun shortDramaShareContent(item: ShortDramaItem): AppShareContent {
        return AppShareContent(
            type = ShareContentType.ShortDrama,
            contentId = item.episodeVideoId.takeIf { it > 0L }?.toString() ?: item.id,
            title = item.title.trim(),
            description = item.description.trim().ifBlank { item.subtitle.trim() },
            thumbnailUrl = item.coverUrl,
            thumbnailRes = item.coverRes,
            targetId = item.id,
            episodeNo = item.currentEpisode.takeIf { it > 0 },
        )
    }

    fun parseShortDrama(payloadJson: String): ShortDramaItem? {
        val data = parsePayloadData(payloadJson) ?: return null
        // Missing fields or type mismatches during deserialization yield null instead of throwing.
        return runCatching { gson.fromJson(data, ShortDramaItem::class.java) }.getOrNull()
    }

    fun isValidPayload(payloadJson: String): Boolean {
        // True only when the payload is at most 32,768 characters and has a "data" object.
        return payloadJson.length <= 32_768 && parsePayloadData(payloadJson) != null
    }

    private fun parsePayloadData(payloadJson: String): JsonObject? {
        if (payloadJson.isBlank() || payloadJson.length > 32_768) return null
        return runCatching {
            // A non-object root or a non-object "data" throws, and runCatching turns that into
            // null; a missing "data" key also gives null.
            JsonParser.parseString(payloadJson).asJsonObject.getAsJsonObject("data")
        }.getOrNull()
    }

    fun extractId(payloadJson: String): String {
        // Gives an empty string when the payload is rejected, "id" is absent or "id" is JSON null;
        // a numeric id comes back in its string form.
        return parsePayloadData(payloadJson)?.get("id")?.takeUnless { it.isJsonNull }?.asString ?: ""
    }

    /**
     * Returns the first image URL (or empty) and first image resource (or the placeholder
     * drawable) for grids, and the cover pair for videos.
     */
    private fun SocialPostItem.firstMediaCover(): Pair<String, Int> {
        return when (val media = mediaContent) {
            is SocialMediaContent.ImageGrid -> {
                media.imageUrlList.firstOrNull().orEmpty() to (media.imageResList.firstOrNull() ?: DrawableIds.imagePlaceholder)
            }
            is SocialMediaContent.VideoCover -> media.coverUrl to media.coverRes
        }
    }

    /**
     * The title falls back from title to episodeTitle to description; a non-positive episodeNo
     * becomes 1 for both episodeCount and currentEpisode.
     */
    private fun FeedVideoItem.toShortDramaItem(): ShortDramaItem {
        return ShortDramaItem(
            id = dramaId.ifBlank { id },
            title = title.trim().ifBlank { episodeTitle.trim().ifBlank { description.trim() } },
            description = description,
            dramaRecordNumber = dramaRecordNumber,
            episodeCount = episodeNo.takeIf { it > 0 } ?: 1,
            likeCountText = likedCount.toString(),
            commentCountText = commentCount.toString(),
            collectCountText = collectedCount.toString(),
            shareCountText = shareCount,
            videoUrl = videoUrl,
            episodeVideoId = resolvedEpisodeVideoId,
            currentEpisode = episodeNo.takeIf { it > 0 } ?: 1,
            progressMs = progressMs,
            durationMs = durationMs,
            isLiked = isLiked,
            isCollected = isCollected,
            coverUrl = coverUrl,
            coverRes = coverRes,
        )
    }
}
