/*
 * Collector that shows the fragment's loading indicator when it receives true and dismisses it
 * when it receives false.
 */
package com.dx.show.ui.fragments

import com.dx.show.app.core.ext.dismissFragmentLoading
import com.dx.show.app.core.ext.showFragmentLoading
import kotlinx.coroutines.flow.FlowCollector

internal class LoadingDialogCollector(
    private val fragment: GroupManagementFragment
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        handleLoading(value)
    }

    /**
     * When fed through LoadingDialogObserver, values arrive with repeats removed, so show and
     * dismiss calls alternate rather than repeating.
     */
    private suspend fun handleLoading(loading: Boolean) {
        if (loading) {
            fragment.showFragmentLoading()
        } else {
            fragment.dismissFragmentLoading()
        }
    }
}
