/*
 * Runs one action on every pause and another only on a resume that follows a pause.
 */
package com.dx.show.app.core.wallet

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class AwaitResultObserver(
    private val onPauseAction: () -> Unit,
    private val onResumeAction: () -> Unit
) : DefaultLifecycleObserver {

    /**
     * Starting false skips the onResume replayed when the observer joins an already resumed
     * lifecycle.
     */
    private var paused = false

    override fun onPause(owner: LifecycleOwner) {
        paused = true
        onPauseAction()
    }

    override fun onResume(owner: LifecycleOwner) {
        if (paused) {
            paused = false
            onResumeAction()
        }
    }
}
