/*
 * Groups price totals with a nullable list of trade records; all fields default to null.
 */
package com.dx.show.app.data.model.entities

data class FlightOrderTradeInfoVO(
    val totalPrice: Double?=null,
    val payPrice: Double?=null,
    val tradeDetails: List<FlightOrderTradeDetailVO>?=null
)
