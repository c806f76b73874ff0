/*
 * Builds a drama card from a favorite and overlays the episode through applyEpisode when
 * dramaEpisode is present. A missing drama yields null, which mapNotNull drops.
 */
package com.dx.show.app.core.util

import com.dx.show.app.data.model.entities.FavoriteVO
import app.model.ShortDramaItem

internal object FavoriteDramaMapper : (FavoriteVO) -> ShortDramaItem? {
    override fun invoke(favorite: FavoriteVO): ShortDramaItem? {
        return favorite.drama
            ?.let { it.toCardModel() }
            ?.let { cardItem ->
                val episodeItem = favorite.dramaEpisode
                    ?.let { it.applyEpisode(cardItem) }
                episodeItem ?: cardItem
            }
    }
}
