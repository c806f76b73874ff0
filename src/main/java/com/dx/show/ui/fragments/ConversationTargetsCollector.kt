package com.dx.show.ui.fragments

import kotlinx.coroutines.flow.FlowCollector

/** Passes each sender display-name map for the current conversation to the view model. */
class ConversationTargetsCollector(
  private val fragment: ConversationMessageFragment,
  private val conversationId: String,
) : FlowCollector<Map<String, String>> {
  override suspend fun emit(value: Map<String, String>) {
    // Every map is forwarded unchanged, including an empty one.
    fragment.viewModel.applyDisplayNames(conversationId, value)
  }
}
