/*
 * Plain value holder for one blocked user's ids, avatar sources and nickname.
 */
package app.model

data class BlockedUserItem(
    val id: Long,
    val targetId: Long,
    val userId: String,
    val avatarRes: Int,
    val avatarUrl: String,
    val nickname: String
)
