/*
 * FlowCollector that forwards every emitted SocialDetailUiState to the fragment's
 * renderDetailState. Emit waits for rendering to return, so states are handled one at a time in
 * the order they are emitted.
 */
package com.dx.show.ui.fragments

import com.dx.show.app.viewmodel.SocialDetailUiState
import kotlinx.coroutines.flow.FlowCollector

class DetailStateCollector(
    private val fragment: SocialDetailFragment,
) : FlowCollector<SocialDetailUiState> {
    override suspend fun emit(value: SocialDetailUiState) {
        collectDetailState(value)
    }

    private suspend fun collectDetailState(state: SocialDetailUiState) {
        fragment.renderDetailState(state)
    }
}
