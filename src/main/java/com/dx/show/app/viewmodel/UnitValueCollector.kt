/*
 * Ignores each Unit tick and emits to the wrapped collector whatever strangerStateFlow holds at
 * that moment.
 */
package com.dx.show.app.viewmodel

class UnitValueCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<com.dx.show.app.data.repository.StrangerMessageState>
) : kotlinx.coroutines.flow.FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        collector.emit(
            com.dx.show.app.data.repository.ConversationRepository.strangerStateFlow.value
        )
    }
}
