package com.dx.show.app.viewmodel

import kotlinx.coroutines.flow.FlowCollector

/**
 * Reacts to each emitted value by calling loadMore when the state
 * reports hasLoaded.
 */
class ConnectivityCollector(
    private val model: BaseHomePlaybackFeedViewModel,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        onToggle(value)
    }

    /**
     * Calls loadMore when the state reports hasLoaded; the value itself is not used.
     */
    suspend fun onToggle(isOnline: Boolean) {
        // Both true and false trigger loadMore, but only once hasLoaded is set.
        if (model.mutableState.value.hasLoaded) {
            model.loadMore()
        }
    }
}
