package com.dx.show.app.data.model.entities

/**
 * 支付宝授权参数。
 */
data class WalletAlipayAuthInfo(
    val channelId: String = "",
    val authInfo: String = "",
)
