package com.dx.show.app.data.model.entities

/**
 * 创建充值订单请求
 */
data class RechargeOrderCreateRequest(
    val productId: Long,
    val channelId: Long,
    val requestNo: String,
    val videoId: Long? = null
)
