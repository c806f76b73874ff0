/*
 * Checks a withdrawal amount on its own and against a wallet, returning a user-facing error
 * message, or null when valid; validateWithdrawal applies the amount rules first.
 */
package app.wallet.withdrawal

import com.dx.show.app.data.model.entities.WalletVO
import java.math.BigDecimal

object WithdrawalAmountValidator {
    val MIN_AMOUNT: BigDecimal = BigDecimal("0.10")
    val MAX_AMOUNT: BigDecimal = BigDecimal("1999.99")

    fun validateAmount(amount: BigDecimal): String? {
        // Scale counts trailing zeros, so 1.50 passes but 1.500 is rejected even though the value
        // is equal.
        if (amount.scale() > 2) return "提现金额最多保留两位小数"
        if (amount < MIN_AMOUNT || amount > MAX_AMOUNT) {
            return "提现金额须在 0.10 至 1999.99 元之间"
        }
        return null
    }

    fun validateWithdrawal(
        wallet: WalletVO,
        amount: BigDecimal,
    ): String? {
        validateAmount(amount)?.let { return it }
        if (!wallet.hasConsistentAmounts) return "钱包金额异常，请刷新后重试"
        // The active amount is only read once the wallet reports a withdrawable balance.
        if (!wallet.hasWithdrawableBalance || amount > wallet.activeAmount!!) {
            return "可用余额不足"
        }
        return null
    }
}
