package com.dx.show.ui.fragments.home

import app.model.ShortDramaItem
import com.dx.show.app.core.util.toPlayModel
import com.dx.show.app.data.model.entities.DramaPlayVO

/**
 * Wraps DramaPlayVO.toPlayModel so the conversion can run inside a coroutine.
 */
internal class PreviewSourceLoader(
    private val play: DramaPlayVO,
    private val item: ShortDramaItem
) {
    suspend fun load(): ShortDramaItem {
        return play.toPlayModel(item)
    }
}
