package com.dx.show.app.data.model.entities

/** 查询是否可退票 */
data class FlightCanRefundRequest(
    val orderId: String,
    val ticketIds: List<String>
)
