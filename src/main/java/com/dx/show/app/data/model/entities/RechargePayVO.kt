package com.dx.show.app.data.model.entities

import com.google.gson.JsonObject

/**
 * 支付参数（通用）
 */
data class RechargePayVO(
    val orderNo: String = "",
    val platform: Int = 0,
    val parameters: JsonObject? = null
)
