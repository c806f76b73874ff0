/*
 * Immutable airport picker state, keeping cached airport entities and keyword search results in
 * separate lists.
 */
package com.dx.show.app.viewmodel

import app.data.cache.FlightAirportEntity
import com.dx.show.app.data.model.entities.AirportVO

/**
 * Defaults are region type 0, an empty keyword, empty lists and not loaded.
 */
data class LifePlaneCityPickerUiState(
    val regionType: Int = 0,
    val keyword: String = "",
    val airports: List<FlightAirportEntity> = emptyList(),
    val searchAirports: List<AirportVO> = emptyList(),
    val isLoading: Boolean = false,
    val hasLoaded: Boolean = false,
    val errorMessage: String? = null,
)
