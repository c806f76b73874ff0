/*
 * Dispatches each content state collected from a flow to MineViewModel, where short-video and
 * moment states go to their own handlers and Idle is ignored.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.ContentState
import com.dx.show.app.data.repository.ContentState.Idle
import com.dx.show.app.data.repository.ContentState.MomentState
import com.dx.show.app.data.repository.ContentState.ShortVideoState
import kotlinx.coroutines.flow.FlowCollector

class RepositoryStateCollector(private val model: MineViewModel) : FlowCollector<ContentState> {
    override suspend fun emit(value: ContentState) = handleState(value)

    suspend fun handleState(state: ContentState) {
        when (state) {
            is ShortVideoState -> MineViewModel.handleShortVideoState(model, state)
            is MomentState -> MineViewModel.handleMomentState(model, state)
            is Idle -> Unit
        }
    }
}
