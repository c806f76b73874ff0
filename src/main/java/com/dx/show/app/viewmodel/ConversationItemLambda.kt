/*
 * Suspending callback that hands each StrangerMessageState to the view model's
 * handleRepoStateSuspend and returns only once that call finishes.
 */
package com.dx.show.app.viewmodel

class ConversationItemLambda(
    private val model: ConversationListViewModel
) : suspend (com.dx.show.app.data.repository.StrangerMessageState) -> Unit {
    override suspend fun invoke(state: com.dx.show.app.data.repository.StrangerMessageState) {
        model.handleRepoStateSuspend(state)
    }
}
