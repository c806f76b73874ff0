/*
 * Carries the single orderId of the flight order whose details are requested.
 */
package com.dx.show.app.data.model.entities

data class FlightOrderDetailRequest(
    val orderId: String
)
