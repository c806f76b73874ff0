package com.dx.show.app.data.model.entities

// ==================== 订单创建与管理 ====================

/**
 * 创建订单请求
 */
data class FlightOrderCreateRequest(
    val confirmId: String,
    val contactName: String = "",
    val contactPhone: String,
    val phoneCode: String = "86",
    val contactEmail: String = "",
    val companyName: String = "",
    val passengers: List<FlightPassengerRequest>,
    val buyInsurance: Boolean = false,
    val insuranceProductNos: List<String> = emptyList()
)
