package app.wallet.withdrawal

import com.dx.show.app.data.model.entities.WalletWithdrawRequest
import com.dx.show.app.data.model.entities.WalletWithdrawalVO

/**
 * A new request starts as not sent and without a receipt; [failure] is the server's refusal of a sent request.
 */
data class PendingWalletWithdrawal(
    val request: WalletWithdrawRequest,
    val sent: Boolean = false,
    val receipt: WalletWithdrawalVO? = null,
    val failure: String? = null
)
