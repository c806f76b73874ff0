package com.dx.show.app.data.model.entities

import java.math.BigDecimal

/**
 * 钱包流水项。
 */
data class WalletLogVO(
    val id: String = "",
    val flow: Int = 0,
    val tradeType: Int = 0,
    val bizOrderId: String? = null,
    val amount: BigDecimal? = null,
    val afterTotal: BigDecimal? = null,
    val afterActive: BigDecimal? = null,
    val afterFrozen: BigDecimal? = null,
    val label: String? = null,
    val taskName: String? = null,
    val taskEvent: String? = null,
    val createTime: String? = null,
    val month: String = "",
)
