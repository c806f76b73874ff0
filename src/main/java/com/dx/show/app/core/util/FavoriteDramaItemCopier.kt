/*
 * Marks a short-drama card as collected, as the last step of toFavoriteDramas.
 */
package com.dx.show.app.core.util

import app.model.ShortDramaItem

internal object FavoriteDramaItemCopier : (ShortDramaItem) -> ShortDramaItem {
    override fun invoke(item: ShortDramaItem): ShortDramaItem {
        return item.copy(isCollected = true)
    }
}
