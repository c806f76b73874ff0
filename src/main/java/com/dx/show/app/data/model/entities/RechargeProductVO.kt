package com.dx.show.app.data.model.entities

import java.math.BigDecimal

/**
 * 金币/会员套餐项。
 */
data class RechargeProductVO(
    val id: Long = 0,
    val name: String = "",
    val type: Int = 0,
    val subType: Int = 0,
    val quantity: Long = 0,
    val price: BigDecimal = BigDecimal.ZERO,
    val currency: String = "",
    val sort: Int = 0,
    val tips: String = "",
    val status: Int = 0,
    val code: String = "",
    val version: Int = 0,
    val createTime: String? = null,
    val icon: String = "",
    val months: Int = 0,
    val originalPrice: BigDecimal = BigDecimal.ZERO,
    val tag: String = "",
) {
    /** type=2 + subType=3 + status=1 */
    fun isShowPush(): Boolean = type == 2 && subType == 3 && status == 1
}
