/*
 * Immutable snapshot of short-drama tabs with loading and loaded-once flags.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.entities.DramaTabVO

data class ShortDramaTabsState(
    val tabs: List<DramaTabVO> = emptyList(),
    val isLoading: Boolean = false,
    val hasLoaded: Boolean = false
)
