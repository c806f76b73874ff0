/*
 * Cold flow wrapper: nothing runs until collect is called, and each collect call starts its own
 * separate collection of the upstream draft-change flow.
 */
package com.dx.show.app.viewmodel

/**
 * Maps each [com.dx.show.app.data.repository.ConversationDraftRepository.DraftChange] emitted by
 * [flow] to the current value of
 * [com.dx.show.app.data.repository.ConversationRepository.strangerStateFlow].
 */
class ConversationValueFlow(
    private val flow: kotlinx.coroutines.flow.Flow<com.dx.show.app.data.repository.ConversationDraftRepository.DraftChange>
) :
    kotlinx.coroutines.flow.Flow<com.dx.show.app.data.repository.StrangerMessageState> {
    override suspend fun collect(
        collector: kotlinx.coroutines.flow.FlowCollector<com.dx.show.app.data.repository.StrangerMessageState>
    ) {
        // Each collect wraps the downstream collector in a new ConversationValueCollector, so the
        // stranger state is read again on every upstream emission.
        flow.collect(ConversationValueCollector(collector))
    }
}
