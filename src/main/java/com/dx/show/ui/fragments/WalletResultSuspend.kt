/*
 * Submits a merchant transfer request through the wallet SDK, suspends until a ConfirmResult
 * arrives, then shows the transfer-result dialog and returns that result unchanged.
 */
package com.dx.show.ui.fragments

import app.resources.ResourceIds
import com.dx.show.app.core.ext.dismissFragmentLoading
import com.dx.show.app.core.wallet.awaitWalletSdkResult
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import wechat.transfer.ConfirmResult
import wechat.transfer.MerchantTransfer
import wechat.transfer.TransferRequest

suspend fun WalletFragment.WalletResultSuspend(request: TransferRequest): ConfirmResult {
    val result = awaitWalletSdkResult<ConfirmResult>(
        host = requireActivity(),
        beforeCallback = { dismissFragmentLoading() },
        errorDisplay = { showRetryDialog(ResourceIds.WALLET_ERROR) },
        sdkCall = {
            MerchantTransfer.submitTransfer(requireContext().applicationContext, request, null)
        },
    )
    // Throws if cancelled during the wait, so the dialog below never appears after cancellation.
    currentCoroutineContext().ensureActive()
    // Shown for every result type, unlike the connect step's error-only dialog.
    showRetryDialog(ResourceIds.TRANSFER_RESULT)
    return result
}
