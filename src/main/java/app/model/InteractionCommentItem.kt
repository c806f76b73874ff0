/*
 * Immutable comment row that keeps drawable resource ids and URL strings side by side for avatars
 * and the cover, plus actors with separate actor and event counts.
 */
package app.model

import androidx.annotation.DrawableRes

data class InteractionCommentItem(
    val id: String,
    val aggregateId: String?,
    val contentId: String,
    val subType: Int,
    val commentId: String?,
    val replyToCommentId: String?,
    @DrawableRes val avatarRes: Int,
    val avatarUrl: String,
    val avatarUrls: List<String>,
    val actors: List<InteractionActor>,
    val actorCount: Long,
    val eventCount: Long,
    val nickname: String,
    val time: String,
    val content: String,
    @DrawableRes val replyAvatarRes: Int,
    val liked: Boolean,
    @DrawableRes val coverRes: Int,
    val coverUrl: String,
    val messageId: String?,
    val isRead: Boolean
) {
    /**
     * True only when aggregateId is non-null and has a non-whitespace character, so an empty or
     * blank id counts as absent.
     */
    val hasAggregateId: Boolean
        get() = !aggregateId.isNullOrBlank()
}
