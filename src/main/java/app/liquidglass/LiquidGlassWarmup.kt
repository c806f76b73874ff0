/*
 * Sets a one-time warmed-up flag once a frame has passed and the main looper goes idle, or at once
 * when skipIdle is true. The effect runs each time the lifecycle reaches RESUMED, and a warmed-up
 * state skips straight to awaitWarmup, which sets ready only after completeWarmup is called.
 */
package app.liquidglass

import android.os.Looper
import android.os.MessageQueue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/** Suspends until the main thread message queue is momentarily idle */
suspend fun awaitIdle() {
  suspendCancellableCoroutine { continuation ->
    val queue = Looper.getMainLooper().queue
    val listener =
      MessageQueue.IdleHandler {
        if (continuation.isActive) continuation.resume(Unit)
        // Returning false drops the handler after one idle pass.
        false // Remove listener
      }
    queue.addIdleHandler(listener)
    continuation.invokeOnCancellation { queue.removeIdleHandler(listener) }
  }
}

@Composable
fun rememberLiquidGlassWarmup(skipIdle: Boolean): WarmupState {
  val warmup = remember { WarmupState() }
  val lifecycleOwner = LocalLifecycleOwner.current

  LaunchedEffect(warmup, skipIdle, lifecycleOwner) {
    lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
      if (!warmup.warmedUp) {
        if (!skipIdle) {
          withFrameNanos {}
          awaitIdle()
        }
        warmup.markWarmedUp()
      }
      warmup.awaitWarmup()
    }
  }
  return warmup
}
