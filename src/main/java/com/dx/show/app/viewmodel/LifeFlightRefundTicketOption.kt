/*
 * One ticket shown as a refund choice. refundable defaults to false, and disabledReason holds the
 * reason text.
 */
package com.dx.show.app.viewmodel

data class LifeFlightRefundTicketOption(
    val ticketId: String,
    val passengerName: String,
    val ticketStatus: Int? = null,
    val refundable: Boolean = false,
    val disabledReason: String = "",
    val selected: Boolean = false
)
