/*
 * Bundles an order id, an apply type, a list of ticket entries and an optional reason code and
 * text.
 */
package com.dx.show.app.data.model.entities

data class FlightRefundSubmitRequest(
        val orderId: String,
        val applyType: Int,
        val reasonType: Int? = null,
        val reason: String? = null,
        val ticketInfo: List<FlightRefundTicketRequest>
)
