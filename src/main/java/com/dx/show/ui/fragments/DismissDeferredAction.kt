/*
 * Completes the Boolean deferred with false, the counterpart of ConfirmDeferredAction.
 */
package com.dx.show.ui.fragments

import kotlinx.coroutines.CompletableDeferred

class DismissDeferredAction(
    private val deferred: CompletableDeferred<Boolean>
) : () -> Unit {
    override fun invoke() {
        deferred.complete(false)
    }
}
