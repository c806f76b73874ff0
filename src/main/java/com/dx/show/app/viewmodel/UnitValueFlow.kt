package com.dx.show.app.viewmodel

/**
 * Maps each emission of [flow] to the current value of
 * [com.dx.show.app.data.repository.ConversationRepository.strangerStateFlow].
 */
class UnitValueFlow(private val flow: kotlinx.coroutines.flow.Flow<Unit>) :
    kotlinx.coroutines.flow.Flow<com.dx.show.app.data.repository.StrangerMessageState> {
    /**
     * The Unit payload is ignored. Each tick only triggers a read of the shared state.
     */
    override suspend fun collect(
        collector: kotlinx.coroutines.flow.FlowCollector<com.dx.show.app.data.repository.StrangerMessageState>
    ) {
        flow.collect(UnitValueCollector(collector))
    }
}
