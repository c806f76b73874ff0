/*
 * Turns each Int progress report into a new coroutine on the given lifecycle scope, which forwards
 * that value to ShowProgressLambda.
 */
package com.dx.show.ui.fragments

import androidx.lifecycle.LifecycleCoroutineScope
import kotlinx.coroutines.launch

class ProgressCallback(
    private val scope: LifecycleCoroutineScope,
    private val fragment: ShortVideoPublishFragment
) : (Int) -> Unit {
    override fun invoke(progress: Int) {
        scope.launch { ShowProgressLambda(fragment, progress)() }
    }
}
