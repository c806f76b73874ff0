/*
 * Completes a Boolean deferred with true for the coroutine awaiting it.
 */
package com.dx.show.ui.fragments

import kotlinx.coroutines.CompletableDeferred

class ConfirmDeferredAction(
    private val deferred: CompletableDeferred<Boolean>
) : () -> Unit {
    override fun invoke() {
        deferred.complete(true)
    }
}
