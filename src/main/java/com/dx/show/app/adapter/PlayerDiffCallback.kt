/*
 * Treats two drama items as the same only when both their ids and their current episodes match.
 */
package com.dx.show.app.adapter

import app.model.ShortDramaItem

internal object PlayerDiffCallback : (ShortDramaItem, ShortDramaItem) -> Boolean {

    override fun invoke(oldItem: ShortDramaItem, newItem: ShortDramaItem): Boolean =
        oldItem.id == newItem.id && oldItem.currentEpisode == newItem.currentEpisode
}
