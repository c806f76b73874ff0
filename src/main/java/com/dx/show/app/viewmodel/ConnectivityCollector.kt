package com.dx.show.app.viewmodel

import kotlinx.coroutines.flow.FlowCollector

/**
 * Reacts to each emitted value by calling refresh when the state
 * reports hasLoaded.
 */
class ConnectivityCollector(
    private val model: BaseHomePlaybackFeedViewModel,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        onToggle(value)
    }

    /**
     * Calls refresh when the state reports hasLoaded; the value itself is not used.
     */
    suspend fun onToggle(isOnline: Boolean) {
        // Both true and false trigger refresh, but only once hasLoaded is set.
        if (model.mutableState.value.hasLoaded) {
            model.refresh()
        }
    }
}
