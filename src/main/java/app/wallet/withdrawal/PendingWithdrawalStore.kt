/*
 * Suspending per-user save and load of a pending withdrawal; load may return null.
 */
package app.wallet.withdrawal

interface PendingWithdrawalStore {
    suspend fun savePending(userId: String, pending: PendingWalletWithdrawal)

    suspend fun loadPending(userId: String): PendingWalletWithdrawal?
}
