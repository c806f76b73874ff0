/*
 * Maps a favorited moment to a post card marked as collected. The card shows the favorite time
 * when it is non-blank and the moment's publish time otherwise. A favorite without a moment yields
 * null, which mapNotNull drops.
 */
package com.dx.show.app.core.util

import com.dx.show.app.data.model.entities.FavoriteVO
import com.dx.show.app.model.SocialPostItem

internal object FavoriteArticleMapper : (FavoriteVO) -> SocialPostItem? {
    override fun invoke(favorite: FavoriteVO): SocialPostItem? {
        return favorite.moment?.let { moment ->
            moment.toSocialPostItem().copy(
                publishTime = favorite.favoriteTime?.takeIf { it.isNotBlank() }
                    ?: moment.publishTime.orEmpty(),
                isCollected = true,
            )
        }
    }
}
