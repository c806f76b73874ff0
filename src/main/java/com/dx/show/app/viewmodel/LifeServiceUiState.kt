/*
 * Holds the life-service screen state with a derived emptiness check.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.entities.SpecialTourismImageVO
import app.model.LifeTravelProduct

data class LifeServiceUiState(
    val specialTourismList: List<SpecialTourismImageVO> = emptyList(),
    val travelProducts: List<LifeTravelProduct> = emptyList(),
    val isLoadingSpecialTourism: Boolean = false,
    val hasLoadedSpecialTourism: Boolean = false,
    val errorMessage: String? = null,
    val lastRefreshTime: Long = 0L
) {
    /**
     * True only with no images, no error, and special tourism not yet loaded or still loading;
     * e.g. a finished load with no images gives false.
     */
    val isEmpty: Boolean
        get() = specialTourismList.isEmpty() && errorMessage == null && (!hasLoadedSpecialTourism || isLoadingSpecialTourism)
}
