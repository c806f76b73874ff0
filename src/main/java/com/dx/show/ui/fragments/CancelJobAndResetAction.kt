/*
 * Cancels the job captured at construction, not the fragment's current one, then calls the
 * fragment's isViewAttached.
 */
package com.dx.show.ui.fragments

import kotlinx.coroutines.Job

class CancelJobAndResetAction(
    private val job: Job?,
    private val fragment: ShortVideoEditFragment
) : () -> Unit {
    override fun invoke() {
        job?.cancel()
        fragment.isViewAttached()
    }
}
