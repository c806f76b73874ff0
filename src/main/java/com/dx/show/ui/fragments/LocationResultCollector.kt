/*
 * Applies a location picked on another screen. Null values are ignored, and each real result is
 * logged, cleared from the saved state and then set on the view model as a PublishLocation.
 */
package com.dx.show.ui.fragments

import androidx.lifecycle.SavedStateHandle
import app.model.PublishLocation
import com.dx.show.app.core.navigation.ConversationLocationResult
import kotlinx.coroutines.flow.FlowCollector

class LocationResultCollector(
    private val fragment: SocialPostPublishFragment,
    private val savedStateHandle: SavedStateHandle
) : FlowCollector<ConversationLocationResult?> {
    override suspend fun emit(value: ConversationLocationResult?) {
        // Null is both the initial value and the value this collector writes back after consuming
        // a result, so that echo is skipped here.
        if (value == null) {
            return
        }
        fragment.publishFlow.logInfo(
            "location_picker_result_received",
            "hasTitle" to !value.title.isBlank(),
            "hasAddress" to !value.address.isBlank(),
            "hasCity" to !value.cityName.isBlank()
        )
        // Consume the result so it is handled only once
        savedStateHandle.set<ConversationLocationResult>("result_location", null)
        fragment.viewModel.setLocation(
            PublishLocation(value.title, value.address, value.cityName, value.latitude, value.longitude)
        )
    }
}
