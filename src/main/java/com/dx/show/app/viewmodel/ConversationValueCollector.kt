/*
 * Collector adapter that turns every draft change into an emission of the current stranger state
 * to the wrapped collector.
 */
package com.dx.show.app.viewmodel

class ConversationValueCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<com.dx.show.app.data.repository.StrangerMessageState>
) : kotlinx.coroutines.flow.FlowCollector<com.dx.show.app.data.repository.ConversationDraftRepository.DraftChange> {
    override suspend fun emit(
        value: com.dx.show.app.data.repository.ConversationDraftRepository.DraftChange
    ) {
        // The change itself is ignored and the state is read from strangerStateFlow at emit time,
        // so the same state can be emitted several times in a row.
        collector.emit(
            com.dx.show.app.data.repository.ConversationRepository.strangerStateFlow.value
        )
    }
}
