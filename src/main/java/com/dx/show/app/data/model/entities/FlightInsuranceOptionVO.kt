/*
 * Holds an enabled flag and a list of insurance products; both may be null.
 */
package com.dx.show.app.data.model.entities

data class FlightInsuranceOptionVO(
    val enabled: Boolean? = null,
    val products: List<FlightInsuranceProductVO>? = null
)
