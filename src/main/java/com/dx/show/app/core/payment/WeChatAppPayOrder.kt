/*
 * Gson model of a WeChat app-pay order. Each field accepts several JSON key spellings, and a field
 * that is absent stays null.
 */
package com.dx.show.app.core.payment

import com.google.gson.annotations.SerializedName

data class WeChatAppPayOrder(
    @SerializedName(value = "orderNo", alternate = ["outTradeNo", "tradeNo"])
    val orderNo: String? = null,
    @SerializedName(value = "payParams", alternate = ["payParam", "payParameter", "wxPayParams"])
    val payParams: WeChatPayParams? = null
)
