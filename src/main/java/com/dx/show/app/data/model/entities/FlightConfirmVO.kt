package com.dx.show.app.data.model.entities

/**
 * 预订确认数据集合
 */
data class FlightConfirmVO(
    val confirmId: String? = null,
    val totalPrice: Double? = null,
    val totalPayPrice: Double? = null,
    val changeFee: Double? = null,
    val ticketDiffPrice: Double? = null,
    val adultNum: Int? = null,
    val childNum: Int? = null,
    val infantNum: Int? = null,
    val expireTime: String? = null,
)
