/*
 * Payment helpers that check whether a withdrawal needs retrying and format amounts to two
 * decimals.
 */
package com.dx.show.app.viewmodel

import app.wallet.withdrawal.PendingWalletWithdrawal
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * True only when the withdrawal was sent but no receipt is recorded yet.
 */
fun PendingWalletWithdrawal.needsRetry(): Boolean = sent && receipt == null

/**
 * Rounds half up to two places with no exponent: 1.005 gives "1.01", and 2 gives "2.00".
 */
fun BigDecimal.formatAmount(): String = setScale(2, RoundingMode.HALF_UP).toPlainString()
/**
 * A distinct JVM name keeps this from clashing with the extension's identical static signature.
 */
@JvmName("formatAmountOf")
fun formatAmount(amount: BigDecimal): String = amount.formatAmount()
