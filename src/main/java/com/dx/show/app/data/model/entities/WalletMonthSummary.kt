package com.dx.show.app.data.model.entities

import java.math.BigDecimal

/**
 * 月度收支汇总。
 */
data class WalletMonthSummary(
    val month: String = "",
    val incomeAmount: BigDecimal? = null,
    val expenseAmount: BigDecimal? = null,
)
