/*
 * Describes one post as an immutable value: image or video media, author, counts, location, viewer
 * flags and audit state. Only imageRes, title and date lack defaults, so callers may omit every
 * other field.
 */
package app.model

import com.dx.show.app.data.model.entities.MediaStreamVO

/**
 * As a data class, equals and copy() cover every field, so changing isLiked or a count means
 * making a copy. Counts default to zero, except shareCount, which is a String defaulting to "0".
 */
data class PostItem(
    val id: String = "",
    val imageRes: Int,
    val imageUrl: String = "",
    val width: Int = 0,
    val height: Int = 0,
    val mediaId: String? = null,
    val playbackStatus: String? = null,
    val defaultQuality: String? = null,
    val playUrlExpireAt: String? = null,
    val playInfoList: List<MediaStreamVO>? = null,
    val videoUrl: String = "",
    val title: String,
    val date: String,
    val showRemove: Boolean = false,
    val cornerRadiusDp: Float = 12f,
    val showCollected: Boolean = false,
    val creatorId: String = "",
    val nickname: String = "",
    val avatarUrl: String = "",
    val location: String = "",
    val likedCount: Int = 0,
    val commentCount: Int = 0,
    val browseCount: Int = 0,     // 帖子浏览量
    val collectedCount: Int = 0,   // 收藏数
    val shareCount: String = "0",     // 分享/转发等
    val latitude: Double? = null,
    val longitude: Double? = null,
    val isLiked: Boolean = false,
    val isCollected: Boolean = false,
    val isFollowed: Boolean = false,
    val auditStatus: Int? = null,
    val auditResult: String = "",
    val displayDate: String? = null
)
