/*
 * Immutable per-date record whose three fields are nullable and default to null.
 */
package com.dx.show.app.data.model.entities

data class FlightCalendarDayVO(
    val date: String? = null,
    val direct: Boolean? = null,
    val price: Double? = null,
)
