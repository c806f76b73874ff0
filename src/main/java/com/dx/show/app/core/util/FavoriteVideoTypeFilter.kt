/*
 * Favorite predicate for the video pipeline that keeps only entries whose contentType is 1.
 */
package com.dx.show.app.core.util

import com.dx.show.app.data.model.entities.FavoriteVO

internal object FavoriteVideoTypeFilter : (FavoriteVO) -> Boolean {
    override fun invoke(favorite: FavoriteVO): Boolean = favorite.contentType == 1
}
