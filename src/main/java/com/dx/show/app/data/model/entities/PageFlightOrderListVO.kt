package com.dx.show.app.data.model.entities

/**
 * One page of flight orders. Every field may be absent from the response, so each is nullable.
 */
data class PageFlightOrderListVO(
    val records: List<FlightOrderListVO>? = null,
    val current: Long? = null,
    val size: Long? = null,
    val total: Long? = null,
    val pages: Long? = null,
)
