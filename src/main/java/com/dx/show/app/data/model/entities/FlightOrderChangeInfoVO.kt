package com.dx.show.app.data.model.entities

// ==================== 改签相关 ====================

/**
 * 改签单信息
 */
data class FlightOrderChangeInfoVO(
    val changeOrderId: String? = null,
    val ticketId: String? = null,
    val airline: String? = null,
    val passengerName: String? = null,
    val changeFee: Double? = null,
    val status: Int? = null,
    val priceDiff: Double? = null
)
