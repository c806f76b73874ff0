/*
 * Immutable comment model carrying its reply paging state: loaded replies, expansion and loading
 * flags, and a time and id cursor pair for the next reply page.
 */
package app.model

/**
 * replyCount defaults to the size of replies at construction, but copy(replies = ...) keeps the
 * old count unless replyCount is passed too.
 */
data class SocialDetailCommentItem(
    val id: String,
    val creatorId: String,
    val rootCommentId: String,
    val avatarRes: Int,
    val avatarUrl: String = "",
    val nickname: String,
    val content: String,
    val publishTime: String,
    val likeCount: Int,
    val replies: List<SocialDetailReplyItem> = emptyList(),
    val replyCount: Int = replies.size,
    val isRepliesExpanded: Boolean = false,
    val isReplyLoading: Boolean = false,
    val hasLoadedReplyPage: Boolean = false,
    val hasMoreReplies: Boolean = false,
    val replyNextCursorTime: String? = null,
    val replyNextCursorId: Long? = null,
    val isLiked: Boolean = false,
    val displayPublishTime: String? = null
)
