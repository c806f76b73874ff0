/*
 * Wraps the fragment's setDramaCollected as a two-argument function, forwarding item and flag
 * unchanged.
 */
package com.dx.show.ui.fragments.home

import app.model.ShortDramaItem

class CollectedStateSetter(private val f: ShortDramaPlayerFragment) : Function2<ShortDramaItem, Boolean, Unit> {
    override fun invoke(item: ShortDramaItem, collected: Boolean) {
        f.setDramaCollected(item, collected)
    }
}
