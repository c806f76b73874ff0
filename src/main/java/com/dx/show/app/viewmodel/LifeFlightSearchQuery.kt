/*
 * Holds one flight search's departure and arrival fields and derives normalized values on each
 * read: codes are trimmed and upper-cased with Locale.US, and a blank calendar code falls back to
 * the normalized plain code. Each side also gets a location type of city or airport.
 */
package com.dx.show.app.viewmodel

import java.util.Locale

data class LifeFlightSearchQuery(
    val departureCity: String,
    val departureCode: String,
    val departureCalendarCode: String,
    val departureCalendarCodeType: String,
    val arrivalCity: String,
    val arrivalCode: String,
    val arrivalCalendarCode: String,
    val arrivalCalendarCodeType: String,
    val dateMillis: Long,
    val selectedCabin: String
) {
    val departureCodeNormalized: String
        get() = departureCode.trim().uppercase(Locale.US)

    val arrivalCodeNormalized: String
        get() = arrivalCode.trim().uppercase(Locale.US)

    /**
     * For example, a blank calendar code with code " abc " yields "ABC".
     */
    val departureCalendarCodeOrCode: String
        get() = departureCalendarCode.trim().uppercase(Locale.US).ifBlank { departureCodeNormalized }

    val arrivalCalendarCodeOrCode: String
        get() = arrivalCalendarCode.trim().uppercase(Locale.US).ifBlank { arrivalCodeNormalized }

    /**
     * This passes the raw calendar code, so a whitespace-only code fails isNotBlank and gives
     * airport.
     */
    val departureLocationType: String
        get() = locationType(departureCalendarCodeType, departureCalendarCode)

    val arrivalLocationType: String
        get() = locationType(arrivalCalendarCodeType, arrivalCalendarCode)

    // A "city" type only counts when a calendar code is present; everything else is an airport.
    fun locationType(type: String, code: String): String {
        // The type is compared after trimming and lower-casing, so " City " matches.
        val normalizedType = type.trim().lowercase(Locale.US)
        return if (normalizedType == "city" && code.isNotBlank()) "city" else "airport"
    }
}
