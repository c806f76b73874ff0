/*
 * Suspends for as long as its coroutine lives, collecting the result_location entry of the saved
 * state handle (null when absent) and passing each value to LocationResultCollector.
 */
package com.dx.show.ui.fragments

import androidx.lifecycle.SavedStateHandle
import com.dx.show.app.core.navigation.ConversationLocationResult

class LocationResultCollectJob(
    private val savedStateHandle: SavedStateHandle,
    private val fragment: SocialPostPublishFragment
) {
    suspend operator fun invoke() {
        savedStateHandle.getStateFlow<ConversationLocationResult?>(
            "result_location",
            null
        ).collect(LocationResultCollector(fragment, savedStateHandle))
    }
}
