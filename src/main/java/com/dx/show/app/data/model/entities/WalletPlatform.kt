/*
 * Groups the integer codes that tell payment channels apart as constants.
 */
package com.dx.show.app.data.model.entities

/** 支付通道（1=支付宝 2=微信）。 */
object WalletPlatform {
    const val ALIPAY = 1
    const val WECHAT = 2
}
