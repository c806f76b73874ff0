package com.dx.show.app.data.model.entities

/**
 * One page of saved passengers. Every field may be absent from the response, so each is nullable.
 */
data class PageFlightUserPassengerVO(
    val records: List<FlightUserPassengerVO>? = null,
    val current: Long? = null,
    val size: Long? = null,
    val total: Long? = null,
    val pages: Long? = null,
)
