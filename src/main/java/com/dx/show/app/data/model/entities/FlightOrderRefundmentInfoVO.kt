package com.dx.show.app.data.model.entities

/**退改签列表对应航班数据结构*/
data class FlightOrderRefundmentInfoVO(
    val refundOrderId: String? = null, // id
    val type: Int? = null,
    val refundRealPrice: Double? = null, // 退款总金额
    val status: Int? = null,
)
