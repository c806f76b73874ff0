/*
 * Converts a play response into a ShortDramaItem based on the given item, exposed as a suspend
 * call.
 */
package com.dx.show.ui.fragments.home

import app.model.ShortDramaItem
import com.dx.show.app.core.util.toPlayModel
import com.dx.show.app.data.model.entities.DramaPlayVO

class PlayItemFetcher(
    private val playVo: DramaPlayVO,
    private val item: ShortDramaItem
) {
    suspend fun fetch(): ShortDramaItem {
        return playVo.toPlayModel(item)
    }
}
