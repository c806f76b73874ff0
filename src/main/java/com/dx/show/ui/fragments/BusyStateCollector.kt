/*
 * Mirrors a boolean busy flag from a flow onto the fragment's loading indicator.
 */
package com.dx.show.ui.fragments

import com.dx.show.app.core.ext.dismissFragmentLoading
import com.dx.show.app.core.ext.showFragmentLoading
import kotlinx.coroutines.flow.FlowCollector

class BusyStateCollector(
    private val fragment: ConversationSettingsFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // True shows and false dismisses; repeated values are not filtered here.
        if (value) fragment.showFragmentLoading() else fragment.dismissFragmentLoading()
    }
}
