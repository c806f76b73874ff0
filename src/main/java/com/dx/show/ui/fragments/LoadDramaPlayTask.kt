/*
 * Builds a ShortDramaItem from a DramaPlayVO by delegating entirely to toPlayModel, handing it
 * fallback.
 */
package com.dx.show.ui.fragments

import app.model.ShortDramaItem
import com.dx.show.app.core.util.toPlayModel
import com.dx.show.app.data.model.entities.DramaPlayVO

internal suspend fun loadDramaPlayTask(vo: DramaPlayVO, fallback: ShortDramaItem): ShortDramaItem =
    vo.toPlayModel(fallback)
