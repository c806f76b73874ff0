package com.dx.show.app.core.wallet

import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun <T> awaitWalletSdkResult(
    lifecycleOwner: LifecycleOwner,
    onPause: () -> Unit,
    onResume: () -> Unit,
    block: suspend () -> T
): T = withContext(Dispatchers.Main.immediate) {
    val observer = AwaitResultObserver(onPause, onResume)
    // Lifecycle observers must be added and removed on the main thread, hence Main.immediate.
    lifecycleOwner.lifecycle.addObserver(observer)
    try {
        block()
    } finally {
        // Also runs on failure or cancellation, so no callback outlives block.
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
