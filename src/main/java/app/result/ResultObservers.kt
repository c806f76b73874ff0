package app.result

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.logging.CrashLogger
import app.logging.showToast
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

/**
 * Hands [result] to the matching callback. Without an error callback, the
 * error message is shown as a toast unless its loading type is 0.
 */
private fun <T> deliver(callbacks: Callbacks<T>, result: LoadResult<T>) {
    when (result) {
        is LoadResult.Success -> callbacks.onSuccess.invoke(result.data)
        is LoadResult.Error -> {
            if (callbacks.onError != null) {
                callbacks.onError?.invoke(result.loadStatus)
            } else if (result.loadStatus.loadingType != 0) {
                showToast(result.loadStatus.msg)
            }
        }
    }
}

/**
 * Collect [this] [LoadResult] while the [LifecycleOwner] is at least
 * STARTED.
 */
fun <T> Flow<LoadResult<T>>.collectWhileStarted(
    owner: LifecycleOwner,
    observerBuilder: Callbacks<T>.() -> Unit,
) {
    // Built once, so every restart delivers to the same callbacks.
    val callbacks = Callbacks<T>().apply(observerBuilder)
    owner.lifecycleScope.launch {
        // Collection is cancelled below STARTED and starts again with a fresh collect on each
        // return to STARTED, so a cold flow runs again and may deliver its results again.
        owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            this@collectWhileStarted.collect { deliver(callbacks, it) }
        }
    }
}

/**
 * Takes the first [LoadResult] emitted while the owner is at least STARTED
 * and delivers it once. If no result arrives or the owner is DESTROYED by
 * then, nothing is delivered and the case is logged.
 */
fun <T> Flow<LoadResult<T>>.observeOnce(
    owner: LifecycleOwner,
    observerBuilder: Callbacks<T>.() -> Unit,
): Job {
    val callbacks = Callbacks<T>().apply(observerBuilder)
    // Cancelling the returned job before the first item skips both delivery and the warning.
    return owner.lifecycleScope.launch {
        // Upstream is collected only while STARTED. firstOrNull stops after one item and yields
        // null if the flow completes without emitting.
        val result = flowWithLifecycle(owner.lifecycle, Lifecycle.State.STARTED).firstOrNull()
        if (result != null && owner.lifecycle.currentState != Lifecycle.State.DESTROYED) {
            deliver(callbacks, result)
        } else {
            CrashLogger.warn("ResultObserver", "stage: once_without_dispatch, owner: ${owner.javaClass.simpleName}, state: ${owner.lifecycle.currentState}, hasResult: ${result != null}")
        }
    }
}

/** The observers above, for callers that reach them through ResultObservers. */
object ResultObservers {
    fun <T> collectWhileStarted(
        flow: Flow<LoadResult<T>>,
        owner: LifecycleOwner,
        observerBuilder: Callbacks<T>.() -> Unit,
    ) = flow.collectWhileStarted(owner, observerBuilder)
}
