/*
 * Holds one reply in a social detail view, with ids tying it to its root comment, source and
 * prentId.
 */
package app.model

/**
 * publishTime is required, while displayPublishTime is nullable; the like count and liked flag are
 * stored as separate fields.
 */
data class SocialDetailReplyItem(
    val id: String,
    val creatorId: String,
    val rootCommentId: String,
    val sourceId: String,
    val prentId: String,
    val avatarRes: Int,
    val avatarUrl: String,
    val nickname: String,
    val replyTarget: String,
    val content: String,
    val publishTime: String,
    val likeCount: Int,
    val isLiked: Boolean,
    val displayPublishTime: String?,
)
