/*
 * Runs a once-only, per-second countdown on the given coroutine scope, reporting each remaining
 * second and then calling onFinished. start launches the loop and cancel ends it. Both guard on
 * the started and cancelled flags, so a timer instance cannot be restarted. For seconds = 3,
 * onCountdown gets 3 at once, then 2 and 1 one second apart, and onFinished fires at the third
 * second.
 */
package com.dx.show.app.core.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CountdownTimer(
    private val scope: CoroutineScope,
    private val seconds: Int?,
    private val onCountdown: (Int) -> Unit,
    private val onFinished: () -> Unit
) {
    private var started = false
    private var cancelled = false
    private var job: Job? = null

    fun start(): Boolean {
        // A second start call, or a start after cancel, does nothing and returns false.
        if (started || cancelled) return false
        started = true

        // With null seconds the timer is only marked started: no callback ever fires, yet start
        // still reports true.
        seconds?.let { sec ->
            if (sec <= 0) {
                // Zero or negative seconds finish at once through cancel, so onFinished still runs
                // exactly once.
                cancel()
                return true
            }
            onCountdown(sec)
            job = scope.launch {
                var remaining = sec - 1
                while (remaining >= 0) {
                    delay(1000)
                    if (remaining == 0) {
                        // When the last second elapses, finishing goes through cancel, so natural
                        // completion and manual cancellation share one onFinished path.
                        cancel()
                    } else {
                        onCountdown(remaining)
                    }
                    remaining--
                }
            }
        }

        return true
    }

    fun cancel() {
        // The flag makes cancel idempotent, so onFinished cannot fire twice.
        if (cancelled) return
        cancelled = true
        job?.cancel()
        job = null
        onFinished()
    }
}
