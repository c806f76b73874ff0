/*
 * Builds a collected video card from the favorite's video through buildVideoItem, using the
 * favorite time as its date. A missing video yields null.
 */
package com.dx.show.app.core.util

import com.dx.show.app.data.model.entities.FavoriteVO
import app.model.PostItem

internal object FavoriteVideoMapper : (FavoriteVO) -> PostItem? {
    override fun invoke(favorite: FavoriteVO): PostItem? {
        return favorite.video?.let { video ->
            buildVideoItem(
                video = video,
                favoriteTime = favorite.favoriteTime,
            )
        }
    }
}
