/*
 * Runs the wallet authorization SDK call as a suspending step and returns its SendResult, showing
 * the wallet error retry dialog when that result is a server error.
 */
package com.dx.show.ui.fragments

import app.resources.ResourceIds
import com.dx.show.app.core.ext.dismissFragmentLoading
import com.dx.show.app.core.wallet.awaitWalletSdkResult
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import wechat.transfer.SendResult
import wechat.transfer.WeChatAuthHelper

suspend fun WalletFragment.WalletConnectSuspend(): SendResult {
    val result = awaitWalletSdkResult<SendResult>(
        host = requireActivity(),
        beforeCallback = { dismissFragmentLoading() },
        errorDisplay = { showRetryDialog(ResourceIds.WALLET_ERROR) },
        sdkCall = { WeChatAuthHelper.authorize(requireContext().applicationContext, null) },
    )
    // Throws if the coroutine was cancelled while waiting, so no dialog appears for an abandoned
    // request.
    currentCoroutineContext().ensureActive()
    if (result is SendResult.ServerError) {
        showRetryDialog(ResourceIds.WALLET_ERROR)
    }
    // A ServerError is still returned, so callers must check the type.
    return result
}
