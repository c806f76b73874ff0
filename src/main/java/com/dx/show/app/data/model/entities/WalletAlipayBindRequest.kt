package com.dx.show.app.data.model.entities

/**
 * 支付宝授权回传绑定请求。
 */
data class WalletAlipayBindRequest(
    val channelId: String,
    val authCode: String,
)
