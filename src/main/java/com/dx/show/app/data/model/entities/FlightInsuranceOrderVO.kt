/*
 * Holds one insurance order record: product, ticket and passenger identifiers, policy number,
 * insured amount, a numeric status, two URLs and an error description.
 */
package com.dx.show.app.data.model.entities

/**
 * Every field defaults to null, so a record with missing values can still be built.
 */
data class FlightInsuranceOrderVO(
    val serialNo: String? = null,
    val insProductNo: String? = null,
    val productName: String? = null,
    val huoliTicketId: String? = null,
    val passengerName: String? = null,
    val policyNo: String? = null,
    val insureAmount: Double? = null,
    val status: Int? = null,
    val downUrl: String? = null,
    val certUrl: String? = null,
    val resultErrDesc: String? = null
)
