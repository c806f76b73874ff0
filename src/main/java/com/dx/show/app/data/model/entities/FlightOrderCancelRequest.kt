package com.dx.show.app.data.model.entities

//  取消订单
data class FlightOrderCancelRequest(
    val orderId: String,
    val cancelReason: String = ""
)
