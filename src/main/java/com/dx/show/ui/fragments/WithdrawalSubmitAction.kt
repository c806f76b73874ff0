/*
 * Runs a withdrawal to the chosen channel through the view model, passing SubmitWithdrawalAction
 * as the step that submits the value, then reports the outcome as a toast.
 */
package com.dx.show.ui.fragments

import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.model.entities.WalletWithdrawalChannel
import app.logging.getErrorMessage
import app.resources.StringIds
import app.toast.ToastHelper
import app.wallet.withdrawal.WalletState

class WithdrawalSubmitAction(
    private val fragment: WalletFragment,
    private val channel: WalletWithdrawalChannel
) : suspend () -> Unit {
    override suspend fun invoke() {
        // Bound shows a fixed string, Canceled stays silent, and Failed shows an error.
        when (
            val result = fragment.viewModel
                .withdraw(channel, SubmitWithdrawalAction(fragment))
        ) {
            is WalletState.Bound -> ToastHelper.showToast(
                fragment.getString(StringIds.withdrawalBound)
            )
            WalletState.Canceled -> Unit
            is WalletState.Failed -> {
                // The cause's error message comes first; the state's own message is used only when
                // there is no cause.
                val message = result.cause?.getErrorMessage() ?: result.message
                ToastHelper.showToast(message, ToastType.Confirmation)
            }
        }
    }
}
