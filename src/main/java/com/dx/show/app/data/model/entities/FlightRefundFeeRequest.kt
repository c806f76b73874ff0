/*
 * Refund-fee request naming an order, an apply type and its ticket IDs; all are required.
 */
package com.dx.show.app.data.model.entities

data class FlightRefundFeeRequest(
    val orderId: String,
    val applyType: Int,
    val ticketIds: List<String>
)
