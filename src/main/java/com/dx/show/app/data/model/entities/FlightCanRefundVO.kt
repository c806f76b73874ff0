/*
 * Holds one ticket's refund check result; every field defaults to null.
 */
package com.dx.show.app.data.model.entities

data class FlightCanRefundVO(
    val ticketId: String? = null,
    val canInvoluntaryRefund: Int? = null,
    val reason: String? = null
)
