/*
 * Converts comment records from the data layer into comment and reply items for a social detail
 * screen. A top-level comment maps its own replies, passing down its id and display name as the
 * reply root and fallback reply target. Records without a usable id are dropped, so mapped lists
 * can be shorter than their input. When a time formatter is given, it fills the display time from
 * the raw comment time.
 */
package com.dx.show.app.core.util

import com.dx.show.app.data.model.entities.ContentCommentVO
import com.dx.show.app.data.model.entities.UserSummaryVO
import app.model.SocialDetailCommentItem
import app.model.SocialDetailReplyItem
import app.resources.AppResources

/**
 * Yields an empty string when the avatar is missing, blank, or the literal text "null" in any
 * case.
 */
fun avatarOrEmpty(user: UserSummaryVO?): String =
    user?.avatar?.takeIf { it.isNotBlank() && !it.equals("null", ignoreCase = true) }.orEmpty()

/**
 * Prefers the comment's own user id and falls back to the author's id; empty when neither is set.
 */
fun authorIdOrEmpty(comment: ContentCommentVO): String =
    comment.userId?.toString().orEmpty().ifBlank {
        comment.author?.userId?.toString().orEmpty()
    }

fun displayNameOf(user: UserSummaryVO?, userId: String): String =
    ShowNameFormatter.getUserSummaryName(user, userId)

/**
 * Negative values become 0 and values above Int range cap at Int.MAX_VALUE, e.g. -5 gives 0 and
 * 3000000000 gives 2147483647.
 */
fun clampToInt(value: Long): Int = value.coerceIn(0L, Int.MAX_VALUE.toLong()).toInt()

fun ContentCommentVO.toCommentItem(
    formatPublishTime: ((String) -> String)? = null,
): SocialDetailCommentItem? {
    val commentId = id?.toString().orEmpty()
    if (commentId.isBlank()) return null
    val authorId = authorIdOrEmpty(this)
    val nick = displayNameOf(author, authorId)
    val mappedReplies = replies.mapNotNull { it.toReplyItem(commentId, nick, formatPublishTime) }
    // A positive server count wins, otherwise the loaded reply count is used; e.g. server 5 with 2
    // loaded gives replyCount 5 and hasMoreReplies true, while 0 with 2 loaded gives 2 and false.
    val safeReplyCount = clampToInt(replyCount)
    return SocialDetailCommentItem(
        id = commentId,
        creatorId = authorId,
        rootCommentId = commentId,
        avatarRes = AppResources.defaultAvatar,
        avatarUrl = avatarOrEmpty(author),
        nickname = nick,
        content = content.orEmpty(),
        publishTime = commentTime.orEmpty(),
        displayPublishTime = formatPublishTime?.invoke(commentTime.orEmpty()),
        likeCount = clampToInt(likeCount),
        isLiked = liked,
        replies = mappedReplies,
        replyCount = if (safeReplyCount > 0) safeReplyCount else mappedReplies.size,
        hasMoreReplies = (if (safeReplyCount > 0) safeReplyCount else mappedReplies.size) > mappedReplies.size,
    )
}

fun List<ContentCommentVO>.toCommentItems(
    formatPublishTime: ((String) -> String)? = null,
): List<SocialDetailCommentItem> {
    return mapNotNull { it.toCommentItem(formatPublishTime) }
}

fun ContentCommentVO.toReplyItem(
    rootCommentId: String,
    rootNickname: String,
    formatPublishTime: ((String) -> String)? = null,
): SocialDetailReplyItem? {
    val commentId = id?.toString().orEmpty()
    if (commentId.isBlank()) return null
    val authorId = authorIdOrEmpty(this)
    // 被回复者昵称为空时回退到根评论作者昵称
    val replyToNickname = displayNameOf(replyToUser, replyToUserId?.toString().orEmpty())
        .ifBlank { rootNickname }
    // A missing or blank reply-to comment id makes the reply target the root comment.
    val replyTargetId = replyToCommentId?.toString()
        ?.takeIf { it.isNotBlank() } ?: rootCommentId
    // A null parentId also resolves to the root comment id, not only "0".
    return SocialDetailReplyItem(
        id = commentId,
        creatorId = authorId,
        rootCommentId = rootCommentId,
        sourceId = replyTargetId,
        // parentId 为 "0" 表示直接挂在根评论下
        prentId = parentId?.toString()?.takeIf { it != "0" } ?: rootCommentId,
        avatarRes = AppResources.defaultAvatar,
        avatarUrl = avatarOrEmpty(author),
        nickname = displayNameOf(author, authorId),
        replyTarget = replyToNickname,
        content = content.orEmpty(),
        publishTime = commentTime.orEmpty(),
        displayPublishTime = formatPublishTime?.invoke(commentTime.orEmpty()),
        likeCount = clampToInt(likeCount),
        isLiked = liked,
    )
}

fun List<ContentCommentVO>.toReplyItems(
    rootCommentId: String,
    rootNickname: String,
    formatPublishTime: ((String) -> String)? = null,
): List<SocialDetailReplyItem> {
    return mapNotNull { it.toReplyItem(rootCommentId, rootNickname, formatPublishTime) }
}
