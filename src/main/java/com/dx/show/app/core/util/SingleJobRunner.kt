/*
 * Runs at most one coroutine at a time. It reports loading as true when a job starts and false
 * when it ends, and passes any exception other than cancellation to onFailure.
 */
package com.dx.show.app.core.util

import androidx.annotation.MainThread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

@MainThread
internal class SingleJobRunner<S> {
  private var currentJob: Job? = null

  fun start(
    scope: CoroutineScope,
    snapshot: S,
    onLoading: (Boolean) -> Unit,
    onFailure: (Exception) -> Unit,
    action: suspend S.() -> Unit
  ): Boolean {
    if (isRunning) return false
    // A lazy start sets currentJob and the completion handler before the action can run or finish.
    val job = scope.launch(start = CoroutineStart.LAZY) {
      try {
        action(snapshot)
      } catch (cancellationException: CancellationException) {
        throw cancellationException
      } catch (throwable: Exception) {
        onFailure(throwable)
      }
    }
    currentJob = job
    onLoading(true)
    job.invokeOnCompletion {
      // Only the job that is still current clears the slot and turns loading off.
      if (currentJob === job) {
        currentJob = null
        onLoading(false)
      }
    }
    job.start()
    return true
  }

  /**
   * After cancel, isRunning stays true until the completion handler clears currentJob.
   */
  fun cancel() {
    currentJob?.cancel()
  }

  val isRunning: Boolean
    get() = currentJob != null
}
