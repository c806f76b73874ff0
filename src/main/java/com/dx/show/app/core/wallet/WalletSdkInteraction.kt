/*
 * Runs a suspending SDK call on the main dispatcher while the host's lifecycle is watched:
 * beforeCallback runs on each pause, errorDisplay on a resume after a pause.
 */
package com.dx.show.app.core.wallet

import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun <T> awaitWalletSdkResult(
    host: LifecycleOwner,
    beforeCallback: () -> Unit,
    errorDisplay: () -> Unit,
    sdkCall: suspend () -> T
): T = withContext(Dispatchers.Main.immediate) {
    val observer = AwaitResultObserver(beforeCallback, errorDisplay)
    // Registered on the main thread, as androidx lifecycle requires.
    host.lifecycle.addObserver(observer)
    try {
        sdkCall()
    } finally {
        // Also runs on failure or cancellation, so no callback outlives sdkCall.
        host.lifecycle.removeObserver(observer)
    }
}
