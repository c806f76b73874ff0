/*
 * Reads the fragment's generationJob when invoked and cancels it, skipping a null job.
 */
package com.dx.show.ui.fragments

class CancelJobAction(
    private val fragment: ShortVideoEditFragment
) : () -> Unit {
    override fun invoke() {
        fragment.generationJob?.cancel()
    }
}
