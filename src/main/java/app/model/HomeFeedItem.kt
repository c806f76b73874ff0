/*
 * Holds one home feed entry as an immutable value that combines display fields, playback stream
 * data and interaction counts, plus two flags derived from its numeric type codes.
 */
package app.model

import app.resources.AppResources
import com.dx.show.app.data.model.entities.MediaStreamVO

/**
 * Only nickname and likeCount are required. Every other field has a default, so callers can build
 * partial items. coverRes falls back to a bundled drawable id, while shareCount is a String
 * starting at "0", unlike the Int counters.
 */
data class HomeFeedItem(
    val nickname: String,
    val likeCount: Int,
    val coverRes: Int = AppResources.DrawableIds.defaultCover,
    val id: String = "",
    val videoType: Int = 1,
    val contentType: Int = 1,
    val dramaId: String = "",
    val dramaRecordNumber: String = "",
    val title: String = "",
    val episodeNo: Int = 0,
    val episodeTitle: String = "",
    val avatarUrl: String = "",
    val coverUrl: String = "",
    val width: Int = 0,
    val height: Int = 0,
    val promotionToken: String? = null,
    val mediaId: String? = null,
    val playbackStatus: String? = null,
    val defaultQuality: String? = null,
    val playUrlExpireAt: String? = null,
    val playInfoList: List<MediaStreamVO>? = null,
    val videoUrl: String = "",
    val creatorId: String = "",
    val description: String = "",
    val location: String = "",
    val commentCount: Int = 0,
    val browseCount: Int = 0,
    val collectedCount: Int = 0,
    val shareCount: String = "0",
    val latitude: Double? = null,
    val longitude: Double? = null,
    val isLiked: Boolean = false,
    val isCollected: Boolean = false,
    val isFollowed: Boolean = false,
) {
    /**
     * The companion is empty, but it lets extension functions be declared on
     * HomeFeedItem.Companion.
     */
    companion object

    /**
     * These getters are recomputed on every read, so copy() with new codes updates them.
     * isDramaFeed needs only one signal: contentType 1 with videoType 2 still counts.
     */
    val isSpecialContent: Boolean
        get() = contentType == 3

    /** 是否为短剧内容。 */
    val isDramaFeed: Boolean
        get() = contentType == 4 || videoType == 2 || dramaId.isNotBlank()
}
