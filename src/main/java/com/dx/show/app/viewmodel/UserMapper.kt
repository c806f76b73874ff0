/*
 * Maps a content user record to a social like-user item, filling in missing ids and names with
 * fallbacks derived from the list index.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.core.util.ShowNameFormatter
import com.dx.show.app.data.model.entities.ContentUserVO
import app.resources.AppResources

internal fun ContentUserVO.toUserItem(index: Int): ShortDramaModels.SocialLikeUser = buildUserItem(this, index)

private fun buildUserItem(
    user: ContentUserVO,
    index: Int
): ShortDramaModels.SocialLikeUser {
    val rawUserId = user.userId?.toString().orEmpty()
    val showId = ShowNameFormatter.trimToNull(user.showId?.toString())
    // The display id tries the show id, then the trimmed user id, then the 1-based index, so index
    // 4 with no ids gives "5".
    val displayShowId = showId
        ?: ShowNameFormatter.trimToNull(rawUserId)
        ?: (index + 1).toString()
    // The id falls back from user id to "show_" plus the show id to "unknown_" plus the index,
    // such as "unknown_4". An avatar that is blank or the literal text "null" becomes empty.
    return ShortDramaModels.SocialLikeUser(
        id = ShowNameFormatter.trimToNull(rawUserId)
            ?: showId?.let { "show_$it" }
            ?: "unknown_$index",
        userId = rawUserId,
        avatarRes = AppResources.DrawableIds.drawableLowerU0,
        avatarUrl = user.avatar?.takeUnless { it.isBlank() || it.equals("null", ignoreCase = true) }.orEmpty(),
        nickname = ShowNameFormatter.trimToNull(user.nickname)
            ?: ShowNameFormatter.formatShowIdText(displayShowId),
        content = ShowNameFormatter.trimToNull(user.signature).orEmpty(),
        time = "",
        followed = user.following
    )
}
