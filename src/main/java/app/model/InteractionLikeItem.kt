/*
 * Holds one like-interaction row for display, with actor avatars, actor and event counts, cover
 * image, read state and an optional aggregate id.
 */
package app.model

import androidx.annotation.DrawableRes

data class InteractionLikeItem(
    val id: String,
    val aggregateId: String?,
    val contentId: String,
    val subType: Int,
    @DrawableRes val avatarRes: Int,
    val avatarUrl: String,
    val avatarUrls: List<String>,
    val actors: List<InteractionActor>,
    val actorCount: Long,
    val eventCount: Long,
    val nickname: String,
    val content: String,
    val time: String,
    @DrawableRes val coverRes: Int,
    val coverUrl: String,
    val messageId: String?,
    val isRead: Boolean
) {
    /**
     * False when aggregateId is null, empty or only whitespace.
     */
    val hasAggregateId: Boolean
        get() = !aggregateId.isNullOrBlank()
}
