/*
 * Immutable request value whose five String fields default to empty, never null.
 */
package com.dx.show.app.data.model.entities

data class FlightCalendarRequest(
    val da: String = "",
    val dcity: String = "",
    val aa: String = "",
    val acity: String = "",
    val traceid: String = ""
)
