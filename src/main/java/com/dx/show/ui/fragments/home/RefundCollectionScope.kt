/*
 * Starts two sibling coroutines in the given scope, one collecting view model UI state and one
 * collecting one-off effects.
 */
package com.dx.show.ui.fragments.home

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RefundCollectionScope(
    private val fragment: LifeFlightRefundFragment
) {

    fun launchCollectors(scope: CoroutineScope) {
        scope.launch {
            RefundStateLoop(fragment).run()
        }
        // Collecting a flow suspends, so each loop needs its own launch to keep one from blocking
        // the other.
        scope.launch {
            RefundEventLoop(fragment).run()
        }
    }
}
