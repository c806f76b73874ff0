/*
 * Holds one add-friend search result: user ids, a drawable avatar with an optional URL, nickname,
 * signature, added state and action label, with the action enabled by default.
 */
package app.model

import androidx.annotation.DrawableRes

data class AddFriendSearchResultItem(
    val userId: String,
    val showId: String = "",
    @DrawableRes val avatarRes: Int,
    val avatarUrl: String = "",
    val nickname: String,
    val signature: String,
    val added: Boolean,
    val actionText: String,
    val actionEnabled: Boolean = true
)
