/*
 * Holds one recharge order's details, with a default for every field, and decides whether a paid
 * order qualifies for the push display.
 */
package com.dx.show.app.data.model.entities

/**
 * 充值订单详情
 */
data class RechargeOrderVO(
    val id: Long = 0L,
    val orderNo: String = "",
    val productId: Long = 0L,
    val channelId: Long = 0L,
    val platform: Int = 0,
    val type: Int = 0,
    val subType: Int = 0,
    val price: java.math.BigDecimal = java.math.BigDecimal.ZERO,
    val status: Int = RechargeOrderStatus.INIT.value,
    val userId: Long = 0L,
    val product: RechargeProductVO? = null,
    val productName: String = "",
    val quantity: Long = 0L,
    val months: Int = 0,
    val currency: String = "",
    val realPay: java.math.BigDecimal = java.math.BigDecimal.ZERO,
    val tradeNo: String = "",
    val createTime: String? = null,
    val payTime: String? = null,
    val expireTime: String? = null
) {
    /**
     * 判断订单是否支付成功（用于显示推送）
     * - 支付状态：OK(2) 或 COMPLETE(3)
     * - 类型：2
     * - 子类型：3
     * - 订单 id 有效
     */
    fun isPaidShowPush(): Boolean {
        // Status is compared as a raw Int, so only codes 2 and 3 count as paid; PENDING (1) does
        // not.
        val isPaid = status == RechargeOrderStatus.OK.value || status == RechargeOrderStatus.COMPLETE.value
        // Both fields must match, e.g. type 2 with subType 1 fails.
        val isVideoRecharge = type == 2 && subType == 3
        // The default id of 0 fails this check.
        return isPaid && isVideoRecharge && id > 0L
    }
}
