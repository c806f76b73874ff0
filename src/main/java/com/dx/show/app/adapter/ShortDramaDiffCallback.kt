/*
 * Treats two drama items as the same whenever their ids match, whatever their other fields hold.
 */
package com.dx.show.app.adapter

import app.model.ShortDramaItem

internal object ShortDramaDiffCallback : (ShortDramaItem, ShortDramaItem) -> Boolean {
    override fun invoke(oldItem: ShortDramaItem, newItem: ShortDramaItem): Boolean {
        return oldItem.id == newItem.id
    }
}
