package com.dx.show.app.data.model.entities

/**
 * One page of airports. Every field may be absent from the response, so each is nullable.
 */
data class PageAirportVO(
    val records: List<AirportVO>? = null,
    val current: Long? = null,
    val size: Long? = null,
    val total: Long? = null,
    val pages: Long? = null,
)
