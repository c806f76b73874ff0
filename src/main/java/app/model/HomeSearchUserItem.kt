/*
 * Immutable data for one user search result, holding both an integer avatar resource and an avatar
 * URL, plus a follow flag.
 */
package app.model

data class HomeSearchUserItem(
    val userId: String,
    val nickname: String,
    val followerText: String,
    val showId: String,
    val avatarRes: Int,
    val avatarUrl: String,
    val followed: Boolean
)
