/*
 * Carries paging, filter and sort values for a flight order query, defaulting to current 1, size
 * 20, and null or empty filters.
 */
package com.dx.show.app.data.model.entities

data class FlightOrderPageRequest(
    val current: Int = 1,
    val size: Int = 20,
    val userId: Long? = null,
    val orderStatus: Int? = null,
    val orderNo: String = "",
    val ascs: String = "",
    val descs: String = ""
)
