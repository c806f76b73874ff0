/*
 * Holds one user's display data, with the avatar given as both a drawable resource and a URL.
 */
package app.model

import androidx.annotation.DrawableRes

data class FeedViewUserItem(
    val id: Long,
    val userId: String,
    @DrawableRes val avatarRes: Int,
    val avatarUrl: String,
    val nickname: String,
    val statusText: String
)
