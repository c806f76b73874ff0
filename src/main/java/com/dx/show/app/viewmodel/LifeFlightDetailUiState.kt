/*
 * Immutable flight detail screen state: query, loaded flight, selected cabin, progress flags and
 * error.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.entities.FlightItemVO

/**
 * Defaults describe an idle, unloaded screen with the "economy" cabin selected.
 */
data class LifeFlightDetailUiState(
    val query: LifeFlightDetailQuery? = null,
    val flight: FlightItemVO? = null,
    val selectedCabin: String = "economy",
    val isLoading: Boolean = false,
    val isValidating: Boolean = false,
    val hasLoaded: Boolean = false,
    val errorMessage: String? = null,
)
