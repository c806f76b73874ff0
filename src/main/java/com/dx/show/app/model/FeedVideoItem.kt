/*
 * Holds one feed entry as an immutable Parcelable value, so it can be passed between Android
 * components with its display text, engagement counts, cover and stream data and the viewer's
 * like, collect and follow flags. The getters below classify the entry from contentType, videoType
 * and dramaId.
 */
package com.dx.show.app.model

import android.os.Parcelable
import com.dx.show.app.data.model.entities.MediaStreamVO
import kotlinx.parcelize.Parcelize

/**
 * Parcelize builds the parcel code from the constructor properties only, so each property type
 * must be one it can write; the getters below are recomputed after unparcelling.
 */
@Parcelize
data class FeedVideoItem(
    val id: String = "",
    val videoType: Int = 1,
    val contentType: Int = 1,
    val dramaId: String = "",
    val dramaRecordNumber: String = "",
    val episodeNo: Int = 0,
    val episodeTitle: String = "",
    val episodeVideoId: Long = 0L,
    val creatorId: String = "",
    val nickname: String,
    val avatarUrl: String = "",
    val location: String,
    val title: String,
    val description: String,
    val giftCount: Int,
    val commentCount: Int,
    val likedCount: Int,
    val browseCount: Int,
    val collectedCount: Int,
    val shareCount: String,
    val coverRes: Int,
    val coverUrl: String = "",
    val width: Int = 0,
    val height: Int = 0,
    val promotionToken: String? = null,
    val mediaId: String? = null,
    val playbackStatus: String? = null,
    val defaultQuality: String? = null,
    val playUrlExpireAt: String? = null,
    val playInfoList: List<MediaStreamVO>? = null,
    val videoUrl: String,
    val progressMs: Int = 0,
    val durationMs: Int = 0,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val isLiked: Boolean = false,
    val isCollected: Boolean = false,
    val isFollowed: Boolean = false,
) : Parcelable {
    val isLive: Boolean get() = contentType == 3

    /**
     * Any one signal is enough; for example contentType 1 with videoType 2 counts, as does a
     * non-blank dramaId alone.
     */
    val isShortDrama: Boolean
        get() = contentType == 4 || videoType == 2 || dramaId.isNotBlank()

    // Prefers a positive episodeVideoId; for short dramas falls back to a positive numeric id, else 0.
    val resolvedEpisodeVideoId: Long
        get() = episodeVideoId.takeIf { it > 0L }
            ?: id.toLongOrNull()?.takeIf { isShortDrama && it > 0L }
            ?: 0L
}
