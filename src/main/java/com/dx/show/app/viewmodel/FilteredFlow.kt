/*
 * Flow wrapper that yields the upstream draft changes except those the repository rejects for the
 * current account.
 */
package com.dx.show.app.viewmodel

class FilteredFlow(
    private val flow: kotlinx.coroutines.flow.Flow<com.dx.show.app.data.repository.ConversationDraftRepository.DraftChange>,
    private val repo: com.dx.show.app.data.repository.ConversationDraftRepository
) : kotlinx.coroutines.flow.Flow<com.dx.show.app.data.repository.ConversationDraftRepository.DraftChange> {
    override suspend fun collect(
        collector: kotlinx.coroutines.flow.FlowCollector<com.dx.show.app.data.repository.ConversationDraftRepository.DraftChange>
    ) {
        // The account check runs inside FilteredEmitCollector once per emission, so it is
        // evaluated at the moment each change arrives.
        flow.collect(FilteredEmitCollector(collector, repo))
    }
}
