/*
 * Holds wallet balances and Alipay or WeChat binding details, and checks whether the balances are
 * present, non-negative and add up.
 */
package com.dx.show.app.data.model.entities

import java.math.BigDecimal

data class WalletVO(
    val id: String? = null,
    val userId: String? = null,
    val totalAmount: BigDecimal? = null,
    val activeAmount: BigDecimal? = null,
    val frozenAmount: BigDecimal? = null,
    val alipayBound: Boolean = false,
    val alipayIdentityType: String? = null,
    val alipayAccount: String? = null,
    val wechatBound: Boolean = false,
    val wechatAccount: String? = null,
    val wechatNickname: String? = null
) {
    val hasConsistentAmounts: Boolean
        get() {
            val total = totalAmount ?: return false
            val active = activeAmount ?: return false
            val frozen = frozenAmount ?: return false
            // compareTo ignores scale, so a total of 10.00 matches 10 + 0.0 where equals would
            // not; total 5, active 3, frozen 2 gives true.
            return total.signum() >= 0 &&
                active.signum() >= 0 &&
                frozen.signum() >= 0 &&
                total.compareTo(active.add(frozen)) == 0
        }

    /**
     * The !! cannot throw, because hasConsistentAmounts is already false whenever activeAmount is
     * null.
     */
    val hasWithdrawableBalance: Boolean
        get() = hasConsistentAmounts && activeAmount!!.signum() > 0
}
