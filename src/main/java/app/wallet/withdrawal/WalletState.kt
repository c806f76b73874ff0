/*
 * Failed carries a displayable message and, optionally, the exception behind it, for callers that
 * want to log it.
 */
package app.wallet.withdrawal

import com.dx.show.app.data.model.entities.WalletVO

/**
 * 钱包结果：已绑定、已取消或失败。
 */
sealed interface WalletState {
    data class Bound(val wallet: WalletVO) : WalletState

    data object Canceled : WalletState

    data class Failed(
        val message: String,
        val cause: Exception? = null
    ) : WalletState
}
