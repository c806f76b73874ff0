/*
 * Immutable user row with avatar, nickname and follow relation.
 */
package app.model

/**
 * Both an avatar resource id and an avatar URL are carried.
 */
data class UserRelationItem(
    val userId: String,
    val avatarRes: Int,
    val avatarUrl: String,
    val nickname: String,
    val relationStatus: FollowRelation,
    val showExtraAction: Boolean
)
