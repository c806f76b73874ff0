/*
 * Holds one flight calendar result with per-day entries in datas; every field defaults to null.
 */
package com.dx.show.app.data.model.entities

data class FlightCalendarVO(
    val da: String? = null,
    val dcity: String? = null,
    val aa: String? = null,
    val acity: String? = null,
    val status: Int? = null,
    val total: Int? = null,
    val cost: Int? = null,
    val datas: List<FlightCalendarDayVO>? = null
)
