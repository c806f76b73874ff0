/*
 * Renders every UiState from the view model through StateRenderCollector.
 */
package com.dx.show.ui.fragments

suspend fun ConversationSettingsFragment.commonCollectViewState() {
    viewModel.uiState.collect(StateRenderCollector(this))
}
