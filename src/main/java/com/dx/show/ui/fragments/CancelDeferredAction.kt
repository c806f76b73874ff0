/*
 * Same cancel as CancelChannelClickListener without a view argument: completes the channel
 * deferred with null, ignored once already completed.
 */
package com.dx.show.ui.fragments

import com.dx.show.app.data.model.entities.WalletWithdrawalChannel
import kotlinx.coroutines.CompletableDeferred

class CancelDeferredAction(
    private val deferred: CompletableDeferred<WalletWithdrawalChannel?>
) : () -> Unit {

    override fun invoke() {
        deferred.complete(null)
    }
}
