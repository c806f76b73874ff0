package com.dx.show.app.data.model.entities

/**退款单数据结构*/
data class FlightOrderRefundInfoVO(
    val refundOrderId: String? = null, // id
    val ticketId: String? = null,
    val type: Int? = null,
    val airline: String? = null, // 航空公司名称
    val passengerName: String? = null, // 乘机人姓名
    val status: Int? = null,
    val refundFee: Double? = null, // 手续费
    val refundPrice: Double? = null, // 退款总金额
)
