/*
 * Suspend action that ignores the scope it receives and asks the fragment to restore the
 * withdrawal.
 */
package com.dx.show.ui.fragments

import kotlinx.coroutines.CoroutineScope

class RefreshWalletAction(
    private val fragment: WalletFragment
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.restoreWithdrawal()
    }
}
