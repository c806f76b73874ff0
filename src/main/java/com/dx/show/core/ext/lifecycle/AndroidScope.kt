/*
 * Binds a coroutine scope to a lifecycle: construction registers an observer that cancels the
 * scope on the chosen event, and launch returns the scope so calls can be chained.
 */
package com.dx.show.core.ext.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch as launchCoroutine
import kotlin.coroutines.CoroutineContext

/**
 * A coroutine scope that is cancelled when [lifecycleOwner] reaches [lifeEvent].
 */
open class AndroidScope(
    lifecycleOwner: LifecycleOwner? = null,
    lifeEvent: Lifecycle.Event = Lifecycle.Event.ON_DESTROY,
    dispatcher: CoroutineDispatcher = Dispatchers.Main,
) : CoroutineScope {

    /**
     * With a SupervisorJob, a failed child does not cancel its siblings or the scope, while
     * cancel() on the scope ends all of them.
     */
    override val coroutineContext: CoroutineContext = dispatcher + SupervisorJob()

    init {
        // A null owner adds no observer, which leaves calling cancel() to the caller.
        lifecycleOwner?.lifecycle?.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == lifeEvent) {
                    // Removing the observer first makes the first matching event the only one
                    // acted on.
                    source.lifecycle.removeObserver(this)
                    cancel()
                }
            }
        })
    }

    /** Runs [block] in this scope and returns the scope. */
    fun launch(block: suspend CoroutineScope.() -> Unit): AndroidScope {
        launchCoroutine(block = block)
        return this
    }
}
