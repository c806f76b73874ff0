package app.model

import androidx.annotation.DrawableRes

/** One entry of the interaction message centre (comments, likes, followers, platform). */
data class InteractionItem(
    val type: InteractionType,
    @DrawableRes val iconRes: Int,
    val title: String,
    val content: String,
    val time: String,
    val hasUnread: Boolean,
    val badgeCount: Int,
)
