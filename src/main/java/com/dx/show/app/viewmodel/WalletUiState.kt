/*
 * Immutable wallet screen state holding the wallet, withdrawal channels, typed amount and a stored
 * pending withdrawal, with a platform lookup and a retry check.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.entities.WalletVO
import com.dx.show.app.data.model.entities.WalletWithdrawalChannel
import app.wallet.withdrawal.PendingWalletWithdrawal

data class WalletUiState(
    val wallet: WalletVO? = null,
    val channels: List<WalletWithdrawalChannel>? = null,
    val amountInput: String = "",
    val pending: PendingWalletWithdrawal? = null
) {
    /**
     * Returns the first channel whose platform matches, or null when channels are not loaded, are
     * empty or have no match.
     */
    fun findChannelByPlatform(platform: Int): WalletWithdrawalChannel? {
        return channels?.firstOrNull { it.platform == platform }
    }

    /**
     * True only when needsRetry() holds; a stored withdrawal that shouldn't retry reports false.
     */
    fun hasPending(): Boolean = pending != null && pending.needsRetry()
}
