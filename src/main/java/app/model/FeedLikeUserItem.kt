/*
 * Immutable value for one user entry with content, time text and follow state.
 */
package app.model

import androidx.annotation.DrawableRes

data class FeedLikeUserItem(
    val id: String,
    val userId: String,
    @DrawableRes val avatarRes: Int,
    val avatarUrl: String,
    val nickname: String,
    val content: String,
    val time: String,
    val followed: Boolean
)
