package com.dx.show

import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import org.robolectric.Shadows.shadowOf
import kotlin.coroutines.CoroutineContext

/** Runs [block] as the app does (IO for requests, Main for the session) while the main looper turns; waits up to 20 s. */
@OptIn(ExperimentalCoroutinesApi::class)
fun <T> runAsApp(context: CoroutineContext, block: suspend () -> T): T {
    val result = CoroutineScope(context).async { block() }
    val deadline = System.currentTimeMillis() + 20_000
    while (!result.isCompleted && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    shadowOf(Looper.getMainLooper()).idle()
    return result.getCompleted()
}
