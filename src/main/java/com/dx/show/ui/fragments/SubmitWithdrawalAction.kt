/*
 * Adapts the fragment's submitWithdrawal into a suspend function of a String;
 * WithdrawalSubmitAction hands it to the view model's withdraw, with the withdrawal message as
 * default.
 */
package com.dx.show.ui.fragments

import com.dx.show.app.core.payment.AlipayAuthorizationResult
import app.resources.StringIds

class SubmitWithdrawalAction(
    private val fragment: WalletFragment
) : suspend (String) -> AlipayAuthorizationResult? {
    override suspend fun invoke(value: String): AlipayAuthorizationResult? =
        fragment.submitWithdrawal(
            value = value,
            defaultMessage = StringIds.withdrawalMessage
        )
}
