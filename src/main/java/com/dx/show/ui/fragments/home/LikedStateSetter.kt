/*
 * Wraps the fragment's setDramaLiked as a two-argument function, forwarding item and flag
 * unchanged.
 */
package com.dx.show.ui.fragments.home

import app.model.ShortDramaItem

class LikedStateSetter(private val f: ShortDramaPlayerFragment) : Function2<ShortDramaItem, Boolean, Unit> {
    override fun invoke(item: ShortDramaItem, liked: Boolean) {
        f.setDramaLiked(item, liked)
    }
}
