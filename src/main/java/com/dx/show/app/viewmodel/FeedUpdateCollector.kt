package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.HomeRefreshEvent
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects [HomeRefreshEvent] notifications for playback screens.
 *
 * It calls refresh when a short-video refresh event asks for it and the
 * state reports hasLoaded.
 */
class FeedUpdateCollector(
    private val model: BaseHomePlaybackFeedViewModel,
) : FlowCollector<HomeRefreshEvent> {
    override suspend fun emit(value: HomeRefreshEvent) {
        handleState(value)
    }

    /**
     * Ignores every event other than a short-video refresh event that requests a refresh.
     */
    suspend fun handleState(result: HomeRefreshEvent) {
        // The safe cast drops every other event type without error.
        val refresh = result as? HomeRefreshEvent.ShortVideoRefreshEvent ?: return
        if (!refresh.shouldRefreshHome) return
        // Before the first load sets hasLoaded, refresh requests are dropped, not queued for
        // later.
        if (model.mutableState.value.hasLoaded) {
            model.refresh()
        }
    }
}
