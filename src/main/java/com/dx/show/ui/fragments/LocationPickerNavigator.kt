/*
 * Serves as a no-argument callback that logs a diagnostic event through the fragment's cacheHandle
 * and then navigates from the short-video publish screen to the location picker.
 */
package com.dx.show.ui.fragments

import androidx.navigation.fragment.findNavController
import app.resources.ResourceIds

class LocationPickerNavigator(
    private val fragment: ShortVideoPublishFragment
) : () -> Unit {
    override fun invoke() {
        fragment.cacheHandle.logInfo("location_picker_navigation_requested")
        fragment.findNavController().navigate(ResourceIds.action_shortVideoPublishFragment_to_locationPickerFragment)
    }
}
