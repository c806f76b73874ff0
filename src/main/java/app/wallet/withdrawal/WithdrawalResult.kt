/*
 * Ends a withdrawal as accepted with a receipt (the wallet refresh may fail separately), failed
 * authorization, or canceled authorization.
 */
package app.wallet.withdrawal

import com.dx.show.app.data.model.entities.WalletVO
import com.dx.show.app.data.model.entities.WalletWithdrawalVO

sealed interface WithdrawalResult {
    data class Accepted(
        val receipt: WalletWithdrawalVO,
        val wallet: WalletVO?,
        val walletRefreshError: Exception?,
    ) : WithdrawalResult
    data class AuthorizationFailed(val failure: WalletState.Failed) : WithdrawalResult
    data object AuthorizationCanceled : WithdrawalResult
}
