/*
 * Reacts to home-refresh events by reloading whichever feed the view model currently shows.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.HomeRefreshEvent
import kotlinx.coroutines.flow.FlowCollector

// Reloads the current feed when a refresh is requested and the feed was already loaded.
class StateEventCollector(private val model: SocialViewModel) : FlowCollector<HomeRefreshEvent> {
    override suspend fun emit(value: HomeRefreshEvent) = collectState(value)

    private suspend fun collectState(state: HomeRefreshEvent) {
        // Other event types are ignored.
        val event = state as? HomeRefreshEvent.SocialNoteRefreshEvent ?: return
        if (!event.shouldRefreshHome) return
        // Skipped until a first load has completed; initialLoaded is set both after a loaded page
        // and after a failed load.
        if (!model.uiStateFlow.value.initialLoaded) return
        when (model.viewType) {
            SocialViewModel.ViewType.HOME -> model.refreshHome()
            SocialViewModel.ViewType.FRIEND -> model.refreshFriends()
        }
    }
}
