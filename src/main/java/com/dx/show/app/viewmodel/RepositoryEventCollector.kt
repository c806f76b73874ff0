/*
 * Routes each home refresh event collected from a flow to the matching MineViewModel refresh:
 * short-video events reload short videos and social-note events reload social notes.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.HomeRefreshEvent
import com.dx.show.app.data.repository.HomeRefreshEvent.ShortVideoRefreshEvent
import com.dx.show.app.data.repository.HomeRefreshEvent.SocialNoteRefreshEvent
import kotlinx.coroutines.flow.FlowCollector

class RepositoryEventCollector(private val model: MineViewModel) : FlowCollector<HomeRefreshEvent> {
    /**
     * emit only delegates to handleEvent, so the same handling can also be called directly without
     * a flow.
     */
    override suspend fun emit(value: HomeRefreshEvent) = handleEvent(value)

    suspend fun handleEvent(event: HomeRefreshEvent) {
        when (event) {
            is ShortVideoRefreshEvent -> MineViewModel.refreshShortVideos(model)
            is SocialNoteRefreshEvent -> MineViewModel.refreshSocialNotes(model)
        }
    }
}
