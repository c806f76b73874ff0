/*
 * Holds one follower entry: a drawable avatar and avatar URL, display texts, and its follow
 * relation.
 */
package app.model

import androidx.annotation.DrawableRes

data class InteractionFollowerItem(
    val id: Long,
    @param:DrawableRes val avatarRes: Int,
    val avatarUrl: String,
    val nickname: String,
    val content: String,
    val time: String,
    val relationStatus: FollowRelation,
)
