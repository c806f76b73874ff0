/*
 * Carries a withdrawal amount and request number; platform defaults to 1.
 */
package com.dx.show.app.data.model.entities

import java.math.BigDecimal

data class WalletWithdrawRequest(
    val requestNo: String,
    val amount: BigDecimal,
    val platform: Int = 1
)
