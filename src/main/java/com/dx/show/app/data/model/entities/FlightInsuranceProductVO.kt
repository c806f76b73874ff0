/*
 * Describes one insurance product with its unit price and day count; all fields are nullable.
 */
package com.dx.show.app.data.model.entities

data class FlightInsuranceProductVO(
    val productNo: String? = null,
    val productName: String? = null,
    val unitPrice: Double? = null,
    val insureDay: Int? = null
)
