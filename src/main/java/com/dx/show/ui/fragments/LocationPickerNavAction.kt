/*
 * Logs that a location pick was requested, then navigates from the publish fragment to the
 * location picker through the fragment's navigation controller.
 */
package com.dx.show.ui.fragments

import androidx.navigation.fragment.findNavController
import app.resources.ResourceIds as AppIds

class LocationPickerNavAction(
    private val fragment: SocialPostPublishFragment
) : () -> Unit {
    override fun invoke() {
        fragment.publishFlow.logInfo("location_picker_navigation_requested")
        fragment.findNavController().navigate(AppIds.action_socialPublishFragment_to_conversationLocationPickerActivity)
    }
}
