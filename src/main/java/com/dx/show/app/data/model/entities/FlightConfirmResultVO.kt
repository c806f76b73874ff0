package com.dx.show.app.data.model.entities

/** 改签确认支付返回 */
data class FlightConfirmResultVO(
    val huoliOrderId: String? = null,
    val canPay: Int? = null,
    val expireTime: String? = null,
    val totalPayPrice: Double? = null,
    val changeFee: Double? = null,
    val ticketDiffPrice: Double? = null
)
