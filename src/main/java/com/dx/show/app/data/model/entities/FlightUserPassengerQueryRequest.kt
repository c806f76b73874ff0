/*
 * Passenger query parameters where every field has a default: current 1, size 20, and empty
 * strings for keyword, type and sort fields.
 */
package com.dx.show.app.data.model.entities

data class FlightUserPassengerQueryRequest(
    val current: Int = 1,
    val size: Int = 20,
    val keyword: String = "",
    val passengerType: String = "",
    val ascs: String = "",
    val descs: String = ""
)
