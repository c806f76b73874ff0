package com.dx.show.ui.fragments

import com.dx.show.app.viewmodel.ConversationMessageViewModel.ConversationMessageState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Projects the loaded page to the remote sender ids needed for display names. */
class SenderSetFlow(
  private val flow: Flow<ConversationMessageState>,
) : Flow<Set<String>> {
  override suspend fun collect(collector: FlowCollector<Set<String>>) {
    // Each collect subscribes to the state flow anew and emits one set per state.
    flow.collect(OtherSenderCollector(collector))
  }
}
