/*
 * Holds one ticket's refund fee, its refund amounts split into ticket, insurance and total, and
 * the ticket's price, oil fee and airport fee.
 */
package com.dx.show.app.data.model.entities

/**
 * Every property defaults to null, so any field left unset stays null.
 */
data class FlightRefundFeeVO(
    val ticketId: String? = null,
    val refundFee: Double? = null,
    val refundAmount: Double? = null,
    val ticketRefundAmount: Double? = null,
    val insuranceRefundAmount: Double? = null,
    val totalRefundAmount: Double? = null,
    val hasInsurance: Boolean? = null,
    val insurances: List<FlightRefundFeeInsuranceVO>? = null,
    val ticketPrice: Double? = null,
    val oilFee: Double? = null,
    val airportFee: Double? = null
)
