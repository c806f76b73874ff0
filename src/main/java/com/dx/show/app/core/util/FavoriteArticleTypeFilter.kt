/*
 * Favorite predicate for the article pipeline that keeps only entries whose contentType is 2.
 */
package com.dx.show.app.core.util

import com.dx.show.app.data.model.entities.FavoriteVO

internal object FavoriteArticleTypeFilter : (FavoriteVO) -> Boolean {
    override fun invoke(favorite: FavoriteVO): Boolean = favorite.contentType == 2
}
