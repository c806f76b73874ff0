/*
 * Confirm button handler that completes the deferred with the channel that
 * ChannelSelectClickListener stored in the shared ref.
 */
package com.dx.show.ui.fragments

import android.view.View
import com.dx.show.app.data.model.entities.WalletWithdrawalChannel
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred

class ConfirmChannelClickListener(
    private val selectedRef: Ref.ObjectRef<WalletWithdrawalChannel?>,
    private val deferred: CompletableDeferred<WalletWithdrawalChannel?>
) : (View) -> Unit {

    override fun invoke(view: View) {
        // With no selection yet the click is ignored and the deferred stays pending.
        selectedRef.element?.let { selected ->
            deferred.complete(selected)
        }
    }
}
