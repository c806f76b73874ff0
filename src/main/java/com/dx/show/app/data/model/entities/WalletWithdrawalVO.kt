/*
 * Holds one wallet withdrawal record and derives whether it was transferred from its numeric
 * status.
 */
package com.dx.show.app.data.model.entities

import java.math.BigDecimal

data class WalletWithdrawalVO(
    val id: String = "",
    val orderNo: String = "",
    val userId: String = "",
    val amount: BigDecimal? = null,
    val platform: Int? = null,
    val platformName: String? = null,
    val receiverMasked: String? = null,
    val providerOrderNo: String? = null,
    val providerStatus: String? = null,
    val alipayAccount: String? = null,
    val alipayIdentityType: String? = null,
    val status: Int = 0,
    val statusText: String? = null,
    val createTime: String? = null,
    val completedTime: String? = null
) {
    /**
     * True only when status is 2; any other code, including the default 0, reads as not
     * transferred, whatever statusText or providerStatus say.
     */
    val isTransferred: Boolean
        get() = status == 2
}
