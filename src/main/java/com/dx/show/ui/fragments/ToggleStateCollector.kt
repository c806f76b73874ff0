/*
 * Applies the inverse of each flag to the fragment, and when the flag is true it also clears the
 * chosen location on the view model.
 */
package com.dx.show.ui.fragments

import kotlinx.coroutines.flow.FlowCollector

class ToggleStateCollector(
    private val fragment: SocialPostPublishFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.applyToggleState(!value)
        if (value) {
            fragment.viewModel.setLocation(null)
        }
    }
}
