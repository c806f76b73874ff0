/*
 * Parameters for requesting one flight's details, including passenger counts.
 */
package com.dx.show.app.viewmodel

/**
 * As a data class, equal field values compare equal, and copy can change a single field.
 */
data class LifeFlightDetailQuery(
    val selectionNo: String,
    val tripType: String,
    val flightInfoId: String,
    val flightParam: String,
    val selectedCabin: String,
    val departureCity: String,
    val arrivalCity: String,
    val departureAirportName: String,
    val departureTerminal: String,
    val arrivalAirportName: String,
    val arrivalTerminal: String,
    val adultNum: Int,
    val childNum: Int
)
