/*
 * Immutable UI state for a flight list screen, holding the search query, results, loading flags
 * and errors, plus calendar data with its own loading, loaded and error fields.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.entities.FlightCalendarDayVO
import com.dx.show.app.data.model.entities.FlightItemVO

data class LifeFlightListUiState(
    val query: LifeFlightSearchQuery? = null,
    val flights: List<FlightItemVO> = emptyList(),
    val total: Int = 0,
    val status: Int? = null,
    val isLoading: Boolean = false,
    val isResolvingAirportNames: Boolean = false,
    val hasLoaded: Boolean = false,
    val calendarDays: List<FlightCalendarDayVO> = emptyList(),
    val isCalendarLoading: Boolean = false,
    val hasLoadedCalendar: Boolean = false,
    val calendarErrorMessage: String? = null,
    val errorMessage: String? = null
)
