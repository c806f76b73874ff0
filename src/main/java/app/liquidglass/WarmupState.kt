package app.liquidglass

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CompletableDeferred

/**
 * State holder for tracking the warmup lifecycle of the Liquid Glass rendering pipeline.
 */
class WarmupState {
  var warmedUp by mutableStateOf(false)
  var ready by mutableStateOf(false)
  val warmupDone: CompletableDeferred<Unit> = CompletableDeferred()

  /**
   * Suspends until completeWarmup is called, then sets ready. After completion it returns at once.
   */
  suspend fun awaitWarmup() {
    warmupDone.await()
    ready = true
  }

  fun markWarmedUp() {
    warmedUp = true
  }

  fun completeWarmup() {
    warmupDone.complete(Unit)
  }
}
