/*
 * Click handler that completes the channel-selection deferred with null, meaning no channel; once
 * the deferred holds a value this call changes nothing.
 */
package com.dx.show.ui.fragments

import android.view.View
import com.dx.show.app.data.model.entities.WalletWithdrawalChannel
import kotlinx.coroutines.CompletableDeferred

class CancelChannelClickListener(
    private val deferred: CompletableDeferred<WalletWithdrawalChannel?>
) : (View) -> Unit {

    override fun invoke(view: View) {
        deferred.complete(null)
    }
}
