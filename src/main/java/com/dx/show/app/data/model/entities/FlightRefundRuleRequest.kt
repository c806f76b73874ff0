/*
 * Pairs one required order id with a non-null list of ticket ids.
 */
package com.dx.show.app.data.model.entities

data class FlightRefundRuleRequest(
        val orderId: String,
        val ticketIds: List<String>
)
