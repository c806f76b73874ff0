/*
 * Turns server interaction, platform and follow records into the list item models of the message
 * screens. Along the way it maps blank or literal "null" strings to empty text and picks fallbacks
 * for ids, text and covers. The message mappers share a cover URL helper, and the comment and
 * activity mappers also share item keys and actor summaries. Every raw time string goes through
 * toRelativeTime. It parses numeric epochs or several date patterns into a localized age phrase,
 * and returns text it cannot parse trimmed.
 */
package com.dx.show.app.core.util

import app.init.ApplicationHolder
import app.model.ContentType
import app.model.FollowRelation
import app.model.InteractionActor
import app.model.InteractionCommentItem
import app.model.InteractionFollowerItem
import app.model.InteractionLikeItem
import app.model.PlatformMessageThreadItem
import app.resources.DrawableIds
import app.resources.StringIds
import com.dx.show.app.data.model.entities.InteractionActorVO
import com.dx.show.app.data.model.entities.InteractionMessageVO
import com.dx.show.app.data.model.entities.UserRelationUser
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Tried in this order, and the first pattern that parses wins; the XXX patterns read an offset
 * such as Z or +08:00, while the others use the default time zone.
 */
private val DATE_FORMATS = listOf(
    "yyyy-MM-dd HH:mm:ss",
    "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
    "yyyy-MM-dd'T'HH:mm:ssXXX",
    "yyyy-MM-dd'T'HH:mm:ss.SSS",
    "yyyy-MM-dd'T'HH:mm:ss"
)

/**
 * Null, blank and the literal text null in any case all become an empty string; other values are
 * kept untrimmed.
 */
private fun nonBlankOrEmpty(value: String?): String =
    if (value.isNullOrBlank() || value.equals("null", ignoreCase = true)) "" else value

private fun trimmedNickname(actor: InteractionActorVO?): String = actor?.nickname?.trim().orEmpty()

/**
 * Uses the trimmed aggregate id, else the trimmed message id, else a key from notify time and
 * position, e.g. null time at index 3 gives interaction__3.
 */
private fun resolveKey(message: InteractionMessageVO, index: Int): String =
    ShowNameFormatter.trimToNull(message.aggregateId)
        ?: ShowNameFormatter.trimToNull(message.id)
        ?: "interaction_${message.notifyTime.orEmpty()}_$index"

// Falls back to the work URL only for social interactions.
private fun resolveCoverUrl(message: InteractionMessageVO): String {
    val normalizedCover = nonBlankOrEmpty(message.coverUrl)
    if (normalizedCover.isNotBlank()) return normalizedCover
    // Type 4 classifies its subtype through the content-type mapper; any other type counts only
    // subType 1 as social.
    val isSocial = if (message.type == 4) {
        ContentType.InteractionSubTypeMapper.map(message.subType) == ContentType.SOCIAL
    } else {
        message.subType == 1
    }
    if (!isSocial) return ""
    return nonBlankOrEmpty(message.workUrl)
}

object InteractionMapper {
/**
 * Text prefers the summary, then the content, else empty; liked starts false and isRead is true
 * only when the flag equals 1.
 */
fun toInteractionItem(message: InteractionMessageVO, index: Int): InteractionCommentItem {
    val actors = message.displayActors
    return InteractionCommentItem(
        id = resolveKey(message, index),
        aggregateId = ShowNameFormatter.trimToNull(message.aggregateId),
        contentId = message.contentId.orEmpty(),
        subType = message.subType,
        commentId = message.commentId,
        replyToCommentId = message.replyToCommentId,
        avatarRes = DrawableIds.ic_default_avatar,
        avatarUrl = nonBlankOrEmpty(actors.firstOrNull()?.avatar),
        avatarUrls = actors.map { nonBlankOrEmpty(it.avatar) },
        actors = actors.map { it.toActorSummary() },
        actorCount = message.effectiveActorCount,
        eventCount = message.eventCount.coerceAtLeast(0L),
        nickname = trimmedNickname(actors.firstOrNull()),
        time = message.notifyTime.toRelativeTime(),
        content = ShowNameFormatter.trimToNull(message.summary)
            ?: ShowNameFormatter.trimToNull(message.content)
            .orEmpty(),
        replyAvatarRes = DrawableIds.ic_default_avatar,
        liked = false,
        coverRes = DrawableIds.ic_work_placeholder,
        coverUrl = resolveCoverUrl(message),
        messageId = message.id,
        isRead = message.isRead == 1
    )
}

/**
 * Unlike the comment item, the text falls back to a localized default activity message, and no
 * comment ids are carried.
 */
fun toActivityItem(message: InteractionMessageVO, index: Int): InteractionLikeItem {
    val actors = message.displayActors
    return InteractionLikeItem(
        id = resolveKey(message, index),
        aggregateId = ShowNameFormatter.trimToNull(message.aggregateId),
        contentId = message.contentId.orEmpty(),
        subType = message.subType,
        avatarRes = DrawableIds.ic_default_avatar,
        avatarUrl = nonBlankOrEmpty(actors.firstOrNull()?.avatar),
        avatarUrls = actors.map { nonBlankOrEmpty(it.avatar) },
        actors = actors.map { it.toActorSummary() },
        actorCount = message.effectiveActorCount,
        eventCount = message.eventCount.coerceAtLeast(0L),
        nickname = trimmedNickname(actors.firstOrNull()),
        content = ShowNameFormatter.trimToNull(message.summary)
            ?: ShowNameFormatter.trimToNull(message.content)
            ?: ApplicationHolder.getApplication().getString(StringIds.message_activity_default),
        time = message.notifyTime.toRelativeTime(),
        coverRes = DrawableIds.ic_work_placeholder,
        coverUrl = resolveCoverUrl(message),
        messageId = message.id,
        isRead = message.isRead == 1
    )
}

/**
 * Users without an id get a negative placeholder, e.g. index 0 gives -1. Mutual follow needs both
 * flags; any other case shows follow back.
 */
fun toFollowItem(user: UserRelationUser, index: Int): InteractionFollowerItem =
    InteractionFollowerItem(
        id = user.userId ?: -(index + 1L),
        avatarRes = DrawableIds.ic_default_avatar,
        avatarUrl = nonBlankOrEmpty(user.avatar),
        nickname = ShowNameFormatter.getRelationUserName(user),
        content = "",
        time = user.followTime.toRelativeTime(),
        relationStatus = if (user.following && user.followedBy) FollowRelation.MUTUAL_FOLLOW else FollowRelation.FOLLOW_BACK
    )

/**
 * Unlike resolveKey, the raw message id is used untrimmed. Summary falls back to content, then the
 * audit reason.
 */
fun toPlatformItem(message: InteractionMessageVO, index: Int): PlatformMessageThreadItem =
    PlatformMessageThreadItem(
        id = message.id ?: "platform_${message.notifyTime.orEmpty()}_$index",
        messageId = message.id,
        contentId = message.contentId.orEmpty(),
        subType = message.subType,
        title = message.title.orEmpty(),
        summary = ShowNameFormatter.trimToNull(message.summary)
            ?: ShowNameFormatter.trimToNull(message.content)
            ?: message.auditReason
            .orEmpty(),
        content = ShowNameFormatter.trimToNull(message.content) ?: message.auditReason.orEmpty(),
        auditReason = message.auditReason.orEmpty(),
        workName = ShowNameFormatter.trimToNull(message.workName) ?: message.workContent.orEmpty(),
        coverUrl = resolveCoverUrl(message),
        notifyTime = message.notifyTime.orEmpty(),
        isRead = message.isRead == 1
    )

}

/**
 * Future times clamp to zero and read as just now. Buckets floor the age: 90 minutes shows 1 hour.
 * Months are 30-day blocks capped at 11, so 362 days, which divides to 12, still shows 11.
 */
fun String?.toRelativeTime(nowMillis: Long = System.currentTimeMillis()): String {
    val text = ShowNameFormatter.trimToNull(this) ?: return ""
    val timestamp = parseTimestamp(text) ?: return text
    val diff = (nowMillis - timestamp).coerceAtLeast(0L)
    return when {
        diff < 60 * 1000L -> ApplicationHolder.getApplication().getString(StringIds.time_just)
        diff < 60 * 60 * 1000L -> ApplicationHolder.getApplication().getString(StringIds.time_minutes_ago, diff / (60 * 1000L))
        diff < 24 * 60 * 60 * 1000L -> ApplicationHolder.getApplication().getString(StringIds.time_hours_ago, diff / (60 * 60 * 1000L))
        diff < 30L * 24 * 60 * 60 * 1000L -> ApplicationHolder.getApplication().getString(StringIds.time_days_ago, diff / (24 * 60 * 60 * 1000L))
        diff < 365L * 24 * 60 * 60 * 1000L -> ApplicationHolder.getApplication().getString(
            StringIds.time_months_ago,
            (diff / (30L * 24 * 60 * 60 * 1000L)).coerceAtMost(11L)
        )
        else -> ApplicationHolder.getApplication().getString(StringIds.time_years_ago, diff / (365L * 24 * 60 * 60 * 1000L))
    }
}

private fun parseTimestamp(value: String): Long? {
    // Numbers of up to 10 digits are epoch seconds, longer ones epoch milliseconds.
    value.toLongOrNull()?.let {
        return if (value.length <= 10) it * 1000L else it
    }
    return DATE_FORMATS.firstNotNullOfOrNull { pattern ->
        runCatching {
            // A fresh formatter per attempt avoids sharing SimpleDateFormat, which is not
            // thread-safe. Non-lenient parsing rejects out-of-range fields, and a parse failure
            // moves on to the next pattern.
            SimpleDateFormat(pattern, Locale.getDefault()).apply {
                isLenient = false
            }.parse(value)?.time
        }.getOrNull()
    }
}

/**
 * Missing user id and nickname become empty strings without trimming.
 */
private fun InteractionActorVO.toActorSummary(): InteractionActor =
    InteractionActor(
        userId = userId ?: "",
        nickname = nickname ?: "",
        avatarUrl = nonBlankOrEmpty(avatar)
    )
