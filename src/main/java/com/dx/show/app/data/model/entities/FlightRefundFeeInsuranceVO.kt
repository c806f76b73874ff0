/*
 * Holds insurance details tied to a flight refund fee; every field is nullable and defaults to
 * null, so any may be absent.
 */
package com.dx.show.app.data.model.entities

data class FlightRefundFeeInsuranceVO(
    val serialNo: String? = null,
    val insProductNo: String? = null,
    val productName: String? = null,
    val productContent: String? = null,
    val insureAmount: Double? = null,
    val refundableAmount: Double? = null,
    val insureDay: Int? = null,
    val status: Int? = null,
    val policyNo: String? = null
)
