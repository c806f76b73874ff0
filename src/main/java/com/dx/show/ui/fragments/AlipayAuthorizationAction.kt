/*
 * Wraps an Alipay authorization call as a suspend function object, so a caller can run it later
 * against the wallet fragment's activity, which requireActivity throws on if the fragment is
 * detached.
 */
package com.dx.show.ui.fragments

import com.dx.show.app.core.payment.AlipayAuthorization
import com.dx.show.app.core.payment.AlipayAuthorizationResult

class AlipayAuthorizationAction(
    private val fragment: WalletFragment,
    private val authInfo: String
) : suspend () -> AlipayAuthorizationResult {
    override suspend fun invoke(): AlipayAuthorizationResult =
        AlipayAuthorization().authorize(
            activity = fragment.requireActivity(),
            authInfo = authInfo
        )
}
