/*
 * Names one ticket to refund; only ticketId is required, and fileUrl defaults to null.
 */
package com.dx.show.app.data.model.entities

data class FlightRefundTicketRequest(
    val ticketId: String,
    val fileUrl: String? = null
)
