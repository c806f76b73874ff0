/*
 * Collector adapter that passes a draft change downstream only when repo.isChangeForCurrentAccount
 * accepts it.
 */
package com.dx.show.app.viewmodel

class FilteredEmitCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<com.dx.show.app.data.repository.ConversationDraftRepository.DraftChange>,
    private val repo: com.dx.show.app.data.repository.ConversationDraftRepository
) : kotlinx.coroutines.flow.FlowCollector<com.dx.show.app.data.repository.ConversationDraftRepository.DraftChange> {
    override suspend fun emit(
        value: com.dx.show.app.data.repository.ConversationDraftRepository.DraftChange
    ) {
        // A rejected change is dropped silently: emit returns without emitting anything, and the
        // upstream flow keeps running.
        if (repo.isChangeForCurrentAccount(value)) {
            collector.emit(value)
        }
    }
}
